/*
 * Two playback states; no other state, such as stopped, exists here.
 */
package ir.garvorio.bahar.classes;

public enum PlaybackStatus {
    PLAYING,
    PAUSED;

}
