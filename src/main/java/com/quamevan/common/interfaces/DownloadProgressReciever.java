/*
 * Progress callback; FileManager.downloadFile stops the download when it returns false.
 */
package com.quamevan.common.interfaces;

public interface DownloadProgressReciever {

    boolean updateProgress(final int percentage, final int downloaded, final int totalSize);
}
