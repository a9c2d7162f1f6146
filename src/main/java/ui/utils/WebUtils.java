/*
 * Downloads a URL to a local file on a background thread, optionally showing progress text in a
 * Swing label and reporting the outcome through a callback. DownloadFile keeps three volatile
 * fields that the caller's thread and the worker both read: the worker thread reference, the
 * downloaded flag and the error flag. downloadFile first creates any missing parent folders. It
 * then starts a thread that copies the response in 1024-byte chunks and sets the outcome flags in
 * a finally block. cancelDownload interrupts that thread, and the copy loop checks for the
 * interrupt once per chunk.
 */
package ui.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Holder for the nested DownloadFile helper; it has no members of its own.
 */
public class WebUtils {

    public static class DownloadFile {

        /**
         * Callback for download outcomes; downloadError can be called on the caller's thread from
         * createFolders or on the worker thread, and downloadedFile only on the worker thread.
         */
        public interface DownloadInterface {

            public void downloadedFile(String dstPath);

            public void downloadError(Exception ex);
        }
        /**
         * Non-null only between the thread being started and the worker's finally block, which
         * sets it back to null.
         */
        private volatile Thread downloading;
        private final JLabel progressLabel;
        private volatile boolean downloaded;
        private final String file, url;
        private final DownloadInterface downloadInterface;
        private volatile boolean hadError;

        public DownloadFile() {
            this(null, null, null, null);
            downloaded = true;
        }

        public DownloadFile(String urlToDownload, String filePath, DownloadInterface downloadInterface) {
            this(null, urlToDownload, filePath, downloadInterface);
        }

        public DownloadFile(String urlToDownload, String filePath) {
            this(null, urlToDownload, filePath, null);
        }

        public DownloadFile(JLabel progressLabel, String urlToDownload, String filePath) {
            this(progressLabel, urlToDownload, filePath, null);
        }

        /**
         * Any argument may be null: a null label skips progress updates and a null callback skips
         * all notifications.
         */
        public DownloadFile(JLabel progressLabel, String urlToDownload, String filePath, DownloadInterface downloadInterface) {
            file = filePath;
            this.progressLabel = progressLabel;
            url = urlToDownload;
            downloaded = false;
            downloading = null;
            hadError = false;
            this.downloadInterface = downloadInterface;
        }

        public boolean isDownloading() {
            return downloading != null;
        }

        public boolean isDownloaded() {
            return downloaded;
        }

        /**
         * True only while a worker thread is running and the download has not completed.
         */
        public boolean haveToWait() {//true = waiting
            return !isDownloaded() && isDownloading();
        }

        /**
         * An existing directory is used as is; otherwise the parent of the path is created. For
         * example, "out/a/file.zip" leads mkdirs to create "out/a". A bare name such as "file.zip"
         * has no parent, so this returns false without calling the callback. A failed mkdirs is
         * reported through the callback, with the file field in the message.
         */
        private boolean createFolders(String sfile) {
            File sPath = new File(sfile);
            if (!sPath.isDirectory()) {
                sPath = sPath.getParentFile();
            }
            if (sPath == null) {
                return false;
            }
            if (!sPath.exists()) {
                try {
                    if (sPath.mkdirs()) {
                        return true;
                    } else {
                        if (downloadInterface != null) {
                            downloadInterface.downloadError(new IOException("Could not create the path to file: " + file));
                        }
                        return false;
                    }
                } catch (Exception ex) {
                    if (downloadInterface != null) {
                        downloadInterface.downloadError(ex);
                    }
                    return false;
                }
            }
            return true;
        }

        /**
         * Returns at once while a worker runs or after a success, so repeated calls start no
         * second thread. After a failure both flags are clear again, so the download can be
         * retried.
         */
        public void downloadFile() {
            if (isDownloading() || isDownloaded()) {
                return;
            }
            if (!createFolders(file)) {
                return;
            }
            if (progressLabel != null) {
                // Posted to the event dispatch thread because downloadFile may run off it.
                SwingUtilities.invokeLater(() -> {
                    progressLabel.setText("Starting Download");
                });
            }
            downloading = null;
            Runnable updatethread = () -> {
                try {
                    URL url = new URL(this.url);
                    //open the connection to the given URL
                    HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
                    // Returns -1 when the server sends no length, which switches progress to a
                    // byte count.
                    long completeFileSize = httpConnection.getContentLengthLong();
                    try (BufferedInputStream in = new BufferedInputStream(httpConnection.getInputStream());
                            FileOutputStream fos = new FileOutputStream(file);
                            BufferedOutputStream bout = new BufferedOutputStream(fos, 1024)) {
                        byte[] data = new byte[1024];
                        long downloadedFileSize = 0;
                        int x = 0;
                        while ((x = in.read(data, 0, data.length)) >= 0) {
                            // Thread.interrupted clears the flag and is only checked after each
                            // read returns, so a cancel takes effect at the next chunk.
                            if (Thread.interrupted()) {
                                throw new InterruptedException();
                            }
                            // Here we copy the archive data to the local temporary file
                            downloadedFileSize += x;
                            // calculate progress
                            final String currentProgress = completeFileSize > 0 ? (int) ((double) downloadedFileSize / completeFileSize * 100d) + "%" : downloadedFileSize + " bytes";
                            if (progressLabel != null) {
                                SwingUtilities.invokeLater(() -> {
                                    progressLabel.setText(currentProgress);
                                });
                            }
                            bout.write(data, 0, x);
                        }
                    }
                    hadError = false;
                } catch (Exception e) {
                    // A cancel lands here too, as an InterruptedException passed to downloadError.
                    hadError = true;
                    if (downloadInterface != null) {
                        downloadInterface.downloadError(e);
                    }
                } finally {
                    downloading = null;
                    File nFile = new File(file);
                    // Success needs both an existing file and no error; the callback receives the
                    // path before the delete below.
                    if (nFile.exists() && !hadError) {
                        downloaded = true;
                        if (downloadInterface != null) {
                            downloadInterface.downloadedFile(file);
                        }
                    } else {
                        downloaded = false;
                    }
                    // Runs in every outcome, after any downloadedFile call, so a listener that
                    // needs the contents must use them inside that callback.
                    nFile.delete();
                }
            };
            downloading = new Thread(updatethread);
            downloading.start();
        }

        /**
         * Has no effect when no worker is running; the result shows up later through hadError and
         * downloadError.
         */
        public void cancelDownload() {
            if (isDownloading()) {
                downloading.interrupt();
            }
        }

        public String getFile() {
            return file;
        }

        public String getUrl() {
            return url;
        }

        public boolean isHadError() {
            return hadError;
        }
    }
}
