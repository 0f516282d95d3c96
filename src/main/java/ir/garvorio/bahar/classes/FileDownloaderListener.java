/*
 * Callback interface reporting each downloaded AudioFile, a failure, and final counts after
 * downloading or deleting.
 */
package ir.garvorio.bahar.classes;

public interface FileDownloaderListener {
    void onFileDownloaded(AudioFile file);
    void onDownloadFailed();
    void onDownloadComplete(int downloadedFilesCount);
    void onDeleteComplete(int downloadedFilesCount);
}
