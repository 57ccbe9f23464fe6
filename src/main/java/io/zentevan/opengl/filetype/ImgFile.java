package io.zentevan.opengl.filetype;

/**
 * An image of the given size for the renderer.
 */
public class ImgFile extends Filetype {
    public final int width;
    public final int height;

    public ImgFile(String path, int width, int height) {
        super(path);
        this.width = width;
        this.height = height;
    }
}
