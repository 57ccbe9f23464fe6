package io.zentevan.opengl.filetype;

/**
 * A file handed to the native renderer in RenderInfo.files: an image or an audio track.
 */
public abstract class Filetype {
    public final String path;

    protected Filetype(String path) {
        this.path = path;
    }
}
