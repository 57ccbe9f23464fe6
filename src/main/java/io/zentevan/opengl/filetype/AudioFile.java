package io.zentevan.opengl.filetype;

/**
 * An audio track for the renderer's video.
 */
public class AudioFile extends Filetype {
    public AudioFile(String path) {
        super(path);
    }
}
