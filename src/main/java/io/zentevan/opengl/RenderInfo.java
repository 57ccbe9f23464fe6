package io.zentevan.opengl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import io.zentevan.opengl.filetype.AudioFile;
import io.zentevan.opengl.filetype.Filetype;
import io.zentevan.opengl.filetype.ImgFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Render settings passed to MLOpengl.init. Boolean options are stored as the ints 1 or 0.
 */
@SuppressLint("SdCardPath")
public class RenderInfo {

    public int holes = 1;
    public int main_dae_frames; // defaults to frames
    public String frame_stop;
    public int frames; // total frame count
    public int intro_frames;
    public int outtro_frames;
    public int fade_frames;
    public float bg_red;
    public float bg_green;
    public float bg_blue;
    public int render_type = AnimationKind.DAE;
    public int with_ffmpeg; // render using ffmpeg
    public int with_framebuffer;
    public String output_path;

    /**
     * Creates the render settings with default values
     *
     * @param videoFrames how many frames the animation should have
     * @param videoWidth  width of the video
     * @param videoHeight height of the video
     */
    public RenderInfo(int videoFrames, int videoWidth, int videoHeight, String output_path) {
        frames = videoFrames;
        width = videoWidth;
        height = videoHeight;
        files = new ArrayList<>();
        bg_red = 0;
        bg_green = 0;
        bg_blue = 0;
        intro_frames = 37;
        outtro_frames = 50;
        fade_frames = 15;
        frame_stop = "";
        holes = 1;
        // The loop length covers the whole video until setLoopFrames changes it.
        main_dae_frames = videoFrames;
        this.output_path = output_path;
        with_ffmpeg = 1;
        with_framebuffer = 1;
        render_type = 0;
    }

    /**
     * Concats two byte arrays
     *
     * @param array1 is the first one
     * @param array2 is the second one
     * @return a byte array with the first and the second array
     */
    private static byte[] concat(byte[] array1, byte[] array2) {
        byte[] result = Arrays.copyOf(array1, array1.length + array2.length);
        String array24 = "";
        for (int i = 0; i < 30; i++) {
            array24 += " " + array2[i];
        }
        System.arraycopy(array2, 0, result, array1.length, array2.length);
        array24 = "";
        for (int i = 0; i < array1.length + 30; i++) {
            array24 += " " + result[i];
        }

        return result;
    }

    /**
     * Converts a int array into a byte array of the RGB form
     *
     * @param pixels with all the content in an int array
     * @param width  of the picture that will be converted
     * @param height of the picture that will be converted
     * @return a byte array of RGB
     */
    private static byte[] intArrayConvertToByteArrayRGB(int[] pixels, int width, int height) {
        // Three bytes per pixel with alpha dropped. A 4x2 image gives 24 bytes, and 0xFF112233
        // becomes 0x11, 0x22, 0x33. pixels must hold at least width*height entries in row-major
        // order.
        byte[] result = new byte[width * height * 3]; // RGB
        int resultIter = 0;
        int pixelsIter;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixelsIter = y * width + x;

                result[resultIter] = (byte) ((pixels[pixelsIter] & 0x00FF0000) >>> 16); // red
                result[resultIter + 1] = (byte) ((pixels[pixelsIter] & 0x0000FF00) >>> 8); // green
                result[resultIter + 2] = (byte) (pixels[pixelsIter] & 0x000000FF); // blue
                resultIter = resultIter + 3;
            }
        }

        return result;
    }

    /**
     * Converts a bitmap to a byte array and saves it as a file
     *
     * @param context from the app
     * @param bitmap  with its content
     */
    private void saveBitmap(Context context, Bitmap bitmap) {
        int[] allpixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // The stride equals the width, so rows are packed with no gap, matching the y * width + x
        // indexing of the conversion.
        bitmap.getPixels(allpixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        byte[] pixels = intArrayConvertToByteArrayRGB(allpixels, bitmap.getWidth(), bitmap.getHeight());

        // The top-left pixel is always written as black, whatever the bitmap holds there.
        pixels[0] = 0;
        pixels[1] = 0;
        pixels[2] = 0;

        writePPM(context, pixels, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Adds the height and width of the picture to the beginning and save it as a PPM
     *
     * @param context from the app
     * @param rgb     with the whole color information
     * @param width   width of the canvas
     * @param height  height of the canvas
     */
    private void writePPM(Context context, byte[] rgb, int width, int height) {
        // Binary PPM layout: P6, the dimensions, a max value of 255 (one byte per channel), then
        // the raw RGB bytes.
        String header = "P6\n" + width + " " + height + "\n" + "255" + "\n";
        try {
            // The index is the current size of files, which counts audio entries too. The image is
            // added only after a successful write, so an IOException adds nothing.
            File file = new File(context.getCacheDir(), "ppm-"
                    + files.size() + ".ppm");

            try (FileOutputStream fw = new FileOutputStream(file)) {
                fw.write(header.getBytes());
                fw.write(rgb);
            }

            addBordererImage(file.getPath(), width, height);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Crops the image and saves it as bitmap
     *
     * @param context from the app
     * @param bitmap  that saves the information
     * @return an array with the dimensions
     */
    public int[] addImageAndCrop(Context context, Bitmap bitmap) {
        /*
         * unless the render size is a square power of two, crop a centered square
         * and scale it to the next power of two before saving
         */
        int[] returnvalues = new int[2];
        // Returns the size of the bitmap actually saved: unchanged on the square power-of-two
        // path, the scaled square otherwise.
        returnvalues[0] = bitmap.getWidth();
        returnvalues[1] = bitmap.getHeight();

        // width and height here are the render size, not the bitmap's. The crop offsets come from
        // the render size, so the bitmap must be at least that large or createBitmap throws.
        if ((width == findNearPowerOfTwo(width)) && (width == height)) {
            saveBitmap(context, bitmap);
        } else {
            int nap = Math.min(height, width);
            // Example: a 1280x720 render gives nap 720, np2 1024, a scale of about 1.42 and crop_w
            // 280, so columns 280 to 999 become a square of about 1024x1024.
            int np2 = findNearPowerOfTwo(nap);

            Matrix matrix = new Matrix();
            matrix.setScale((float) np2 / nap, (float) np2 / nap);

            int crop_w = 0;
            int crop_h = 0;

            if (width < height) {
                crop_h = (height - width) / 2;
            } else {
                crop_w = (width - height) / 2;
            }

            bitmap = Bitmap.createBitmap(bitmap, crop_w, crop_h, nap, nap, matrix, true);

            returnvalues[0] = bitmap.getWidth();
            returnvalues[1] = bitmap.getHeight();

            saveBitmap(context, bitmap);
        }

        return returnvalues;
    }

    /**
     * Sets the with ffmpeg true or false
     *
     * @param WITH_FFMPEG must be true to enable ffmpeg
     */
    public void withFFmpeg(boolean WITH_FFMPEG) {
        this.with_ffmpeg = WITH_FFMPEG ? 1 : 0;

    }

    /**
     * Sets the with framebuffer true or false
     *
     * @param WITH_FRAMEBUFFER must be true to enable framebuffer
     */
    public void withFramebuffer(boolean WITH_FRAMEBUFFER) {
        this.with_framebuffer = WITH_FRAMEBUFFER ? 1 : 0;
    }

    /**
     * Sets the render type
     *
     * @param animation_types_setting render type number
     */
    public void setType(int animation_types_setting) {
        render_type = animation_types_setting;
    }

    /**
     * Sets the color of the picture as background
     *
     * @param bgColor color as 0xRRGGBB
     * @return true if the color was in range and has been set
     */
    public boolean setBackground(int bgColor) {
        // Only 24-bit values are accepted. Any alpha bits or a negative value return false.
        // 0xFF8000 sets 1.0, about 0.502 and 0.
        if (bgColor < 0 || bgColor > 0xFFFFFF)
            return false;
        bg_red = (float) ((bgColor >> 16) & 0xFF) / 255;
        bg_green = (float) ((bgColor >> 8) & 0xFF) / 255;
        bg_blue = (float) (bgColor & 0xFF) / 255;
        return true;

    }

    /**
     * Sets frame stop string
     *
     * @param stop comma separated list of frame numbers
     */
    public void setFrameStop(String stop) throws NumberFormatException {
        // Each part must parse as an int exactly as written. "1, 2" fails on the space, and an
        // empty string fails too, so "" can't be set here. split drops trailing empty parts, so
        // "1,2," passes. On failure frame_stop keeps its old value.
        String[] parts = stop.split(",");
        for (String part : parts) {
            Integer.parseInt(part);
        }
        frame_stop = stop;
    }

    /**
     * Sets intro and outtro frames
     *
     * @param introFrames  number of intro frames
     * @param outtroFrames number of outtro frames
     */
    public void setIntroOuttroFrames(int introFrames, int outtroFrames) {
        intro_frames = introFrames;
        outtro_frames = outtroFrames;
    }

    /**
     * Sets the color parts of the picture for the background
     *
     * @param red   value between 0f and 1f
     * @param green value between 0f and 1f
     * @param blue  value between 0f and 1f
     * @return true if all values were in range and have been set
     */
    public boolean setBackground(float red, float green, float blue) {
        if ((red < 0) || (red > 1) || (green < 0) || (green > 1) || (blue < 0) || (blue > 1)) {
            return false;
        }

        bg_red = red;
        bg_green = green;
        bg_blue = blue;
        return true;
    }

    /**
     * Finds the nearest power of two of a number
     *
     * @param dim of which you want the nearest power of two
     * @return the smallest power of two (at least 2) not below dim
     */
    private int findNearPowerOfTwo(int dim) {
        int i = 1;
        // Starts at 2, never 1: 1 gives 2, 720 gives 1024, 1024 stays 1024.
        while ((1 << i) < dim)
            i++;
        return 1 << i;
    }

    /**
     * Images and audio share this list in the order they were added. Its size also numbers the PPM
     * files.
     */
    public ArrayList<Filetype> files;
    public int width, height;

    public void addBordererImage(String fileName, int width2, int height2) {
        files.add(new ImgFile(fileName, width2, height2));
    }

    public void add_audio(String path) {
        files.add(new AudioFile(path));
    }

    public void setFadeFrames(int fade_frames2) {
        fade_frames = fade_frames2;
    }

    public void setHoles(int holes2) {
        this.holes = holes2;
    }

    public void setIntroFrames(int intro_frames2) {
        intro_frames = intro_frames2;
    }

    public void setLoopFrames(int loop_frames) {
        main_dae_frames = loop_frames;
    }
}
