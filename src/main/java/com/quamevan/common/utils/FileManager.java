/*
 * Single shared helper for the app's files. Every lookup resolves a base directory the same way.
 * When external storage is mounted, it uses the configured cache or download path under the
 * external storage root and creates that directory; otherwise it uses the app's internal cache or
 * files directory. On top of that, it downloads a URL into a file with progress and cancellation,
 * moves and recursively deletes directories, and finds, checks and deletes files. When a file is
 * missing from the resolved directory, it falls back to internal storage. The paths must be set
 * before any lookup made while storage is mounted.
 */
package com.quamevan.common.utils;

import android.content.Context;
import android.os.Environment;

import com.quamevan.common.interfaces.DownloadProgressReciever;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;

public class FileManager {

    private String cachePath;
    private String downloadPath;

    private static FileManager instance;

    private FileManager() {
        super();
    }

    private File getAppDirectory(Context context, final boolean cacheDirectory) {
        return getAppDirectory(context, cacheDirectory ? getCachePath() : getDownloadPath(), cacheDirectory);
    }

    private File getAppDirectory(Context context, final String path, final boolean cacheDirectory) {
        // Checked on every call, so mounting or removing storage between calls changes which
        // directory comes back.
        boolean sdAvaiable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        File directory = null;
        if (cacheDirectory) {
            // The path is joined as a plain string, so it needs its own leading separator: a root
            // of /storage and a path of /app/cache give /storage/app/cache.
            directory = sdAvaiable ? new File(Environment.getExternalStorageDirectory() + path) : context.getCacheDir();
            if (sdAvaiable) {
                directory.mkdirs();
            }
        } else {
            directory = sdAvaiable ? new File(Environment.getExternalStorageDirectory() + path) : context.getFilesDir();
            if (sdAvaiable) {
                directory.mkdirs();
            }
        }
        return directory;
    }

    public File getCacheDirectory(Context context) {
        return getAppDirectory(context, true);
    }

    public File getAppDirectory(Context context) {
        return getAppDirectory(context, false);
    }

    public void moveDirectory(File oldDirectory, File newDirectory) {
        // Does nothing unless both are existing directories; only direct children are renamed
        // across, and a rename that fails leaves that child where it was with no report.
        if (oldDirectory.isDirectory() && newDirectory.isDirectory()) {
            String[] children = oldDirectory.list();
            for (int i = 0; i < children.length; i++) {
                File file = new File(oldDirectory, children[i]);
                if (file.exists()) {
                    file.renameTo(new File(newDirectory, children[i]));
                }
            }
        }
    }

    /**
     * Writes into the download-side directory under fileName; the receiver is called for every
     * chunk read, so it must not be null.
     */
    public File downloadFile(Context context, final String url, final String directory, final String fileName,
            final DownloadProgressReciever downloadIndicator) {
        InputStream input = null;
        OutputStream output = null;
        File downloadedFile = null;
        try {
            final URL downloadUrl = new URL(url);
            final URLConnection conn = downloadUrl.openConnection();
            // An empty body is a finished download too; a cancel in the loop makes this false.
            boolean succes = true;

            conn.connect();
            int lenghtOfFile = conn.getContentLength();
            downloadedFile = new File(getAppDirectory(context, false), fileName);
            // The body is read from a second stream opened on the URL, while conn only supplies
            // the content length.
            input = new BufferedInputStream(downloadUrl.openStream());
            output = new FileOutputStream(downloadedFile);

            byte data[] = new byte[1024];
            long total = 0;

            int count;

            while ((count = input.read(data)) != -1) {

                output.write(data, 0, count);
                // total is a long so 100 * total cannot overflow; 512 of 2048 bytes reports 25
                // percent.
                total += count;

                // Report progress; the receiver returns false to cancel. An unknown length (-1)
                // reports 0 percent.
                succes = downloadIndicator.updateProgress(lenghtOfFile > 0 ? (int) ((100 * total) / lenghtOfFile) : 0,
                        (int) total, lenghtOfFile);

                if (!succes) {
                    break;
                }
            }

            // Cleanup after download.
            IOUtilities.closeStream(input);
            IOUtilities.flushStream(output);
            IOUtilities.closeStream(output);

            if (!succes) {
                downloadedFile = null;
            }
        } catch (SocketException e) {
            // Cleanup after download.
            IOUtilities.closeStream(input);
            IOUtilities.flushStream(output);
            IOUtilities.closeStream(output);

            return null;
        } catch (Exception e) {
            // Cleanup after download.
            IOUtilities.closeStream(input);
            IOUtilities.flushStream(output);
            IOUtilities.closeStream(output);

            return null;
        } finally {
            // Cleanup after download.
            IOUtilities.closeStream(input);
            IOUtilities.flushStream(output);
            IOUtilities.closeStream(output);
        }

        return downloadedFile;
    }

    public File getCustomDirectory(Context context, String directoryName, boolean create) {
        // Without create, the returned folder may not exist on disk.
        File directory = new File(getAppDirectory(context), directoryName);
        if (create) {
            directory.mkdirs();
        }
        return directory;
    }

    public boolean fileExist(Context context, String fileName, boolean cache) {
        File file = new File(getAppDirectory(context, cache), fileName);
        if (file.exists()) {
            return true;
        }
        // For the cache kind this fallback resolves the same cache directory again, so only the
        // download kind gains a second place to look, the internal files directory.
        File fallback = new File(cache ? getCacheDirectory(context) : context.getFilesDir(), fileName);
        return fallback.exists();
    }

    public boolean deleteDirectory(File directory) {
        // Children are deleted first because a directory must be empty to delete; the first
        // failure returns false and leaves the rest, and a plain file is simply deleted.
        if (directory.isDirectory()) {
            String[] children = directory.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDirectory(new File(directory, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        return directory.delete();
    }

    public File getAppFile(Context context, String fileName, boolean isCacheDirectory) {

        File file = new File(getAppDirectory(context, isCacheDirectory), fileName);
        // Falls back to the internal files directory for both kinds, unlike fileExist; null means
        // neither place has the file.
        if (!file.exists()) {
            file = new File(context.getFilesDir(), fileName);
            if (!file.exists()) {
                file = null;
            }
        }
        return file;
    }

    public File getAppFile(String fileName, File container) {
        return new File(container, fileName);
    }

    public boolean deleteFile(Context context, String fileName, boolean isCacheDirectory) {
        File file = getAppFile(context, fileName, isCacheDirectory);
        return file != null ? file.delete() : false;
    }

    public String getCachePath() {
        return cachePath;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public static FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }
}
