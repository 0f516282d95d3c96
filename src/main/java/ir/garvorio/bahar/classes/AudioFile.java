/*
 * Carries one recitation file's address, name and local path, fixed at construction, plus a
 * presence flag that checks set.
 */
package ir.garvorio.bahar.classes;

/**
 * One recitation file to check or download: its address, its file name and its full local path.
 * fileExists starts false until a check finds the file.
 */
public class AudioFile {
    private String url;
    private String fileName;
    private String filePath;
    private boolean fileExists = false;

    public AudioFile(String url, String fileName, String filePath) {
        this.url = url;
        this.fileName = fileName;
        this.filePath = filePath;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isFileExists() {
        return fileExists;
    }

    /**
     * The flag is only what the last check recorded; it is not updated if the file later appears
     * or is deleted.
     */
    public void setFileExists(boolean fileExists) {
        this.fileExists = fileExists;
    }
}
