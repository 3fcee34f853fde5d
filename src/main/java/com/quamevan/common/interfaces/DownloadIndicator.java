/*
 * Receiver for download progress as a percentage, a total byte count and the bytes received so
 * far.
 */
package com.quamevan.common.interfaces;

public interface DownloadIndicator {

    void setPercentage(final int percentage);

    void setTotalBytes(final int totalBytes);

    void setCurrentBytes(final int currentBytes);

}
