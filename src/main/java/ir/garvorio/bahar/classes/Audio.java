/*
 * Holds one playlist entry as four strings, set once in the constructor and read through getters.
 * With no setters, an entry cannot change after it is built.
 */
package ir.garvorio.bahar.classes;

import java.io.Serializable;

/**
 * One entry of the player's playlist, kept as JSON by SharedStorageUtils. data is the path under
 * the qari's folder, "/<sure>/<aye>.mp3"; title, album and artist are shown by the player.
 */
public class Audio implements Serializable {
    /**
     * Holds no storage root, only the part under the qari's folder.
     */
    private String data;
    private String title;
    private String album;
    private String artist;

    public Audio(String data, String title, String album, String artist) {
        this.data = data;
        this.title = title;
        this.album = album;
        this.artist = artist;
    }

    public String getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }
}
