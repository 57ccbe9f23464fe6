/*
 * Renders a laid-out view onto a software canvas in an ARGB_8888 bitmap and writes it as a
 * lossless PNG. The folder is named by the screenshots.dir system property, and the method returns
 * the written file.
 */
package com.zalrotix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Draws a view (software canvas; needs @GraphicsMode(NATIVE)) and writes it as PNG under target/screenshots. */
final class Screenshots {
    private Screenshots() {}

    static File save(View root, String name) throws IOException {
        // A view with zero width or height makes createBitmap throw, so call this only after
        // layout.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screenshots.dir", "target/screenshots"));
        dir.mkdirs();
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
