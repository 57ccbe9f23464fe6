package com.obvotra.components.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.base.BaseActivity;
import app.util.AppUtils;

/**
 * The crop screen (also named io.zentevan.ipvm.CropActivity): crops the photo of the intent's data
 * to the aspect ratio of the extras aspectX/aspectY (centred; the whole photo without them), writes
 * it to the cache folder and returns its file URI with the request's extras.
 */
public class CropActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Uri source = request.getData();
        File out = source == null ? null : crop(source.getPath(), request.getIntExtra("aspectX", 0),
                request.getIntExtra("aspectY", 0));
        if (out == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            if (request.getExtras() != null) result.putExtras(request.getExtras());
            result.setData(Uri.fromFile(out));
            setResult(RESULT_OK, result);
        }
        finish();
    }

    private File crop(String path, int aspectX, int aspectY) {
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) return null;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int cw = w, ch = h;
        if (aspectX > 0 && aspectY > 0) {
            if ((long) w * aspectY > (long) h * aspectX) cw = h * aspectX / aspectY;
            else ch = w * aspectY / aspectX;
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
        File out = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream os = new FileOutputStream(out)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 95, os);
        } catch (IOException e) {
            AppUtils.logException(e);
            return null;
        }
        return out;
    }
}
