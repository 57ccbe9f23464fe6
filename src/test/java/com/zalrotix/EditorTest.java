package com.zalrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.model.ZalroTixEffect;
import com.obvotra.components.activities.CropActivity;
import stubserver.StandInServer;

/** The editor from the launcher on: an effect opened in Main, a photo picked, rendered and shown on the result screen. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    private static StandInServer server;
    private Main main;

    @Before
    public void launch() throws Exception {
        if (server == null) server = StandInServer.start(0);
        StandInApp.pointAt(server);
        main = StandInApp.launch(null).get();
        // FileProvider keeps the folders of the first test that used it; each test has new ones.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /** The editor's options are app-wide: the next start begins without this test's photo. */
    @After
    public void clearPhoto() {
        main.updateSubscription();
    }

    /** Opens effect effid from Main (as the grid and the card's Use do) and returns the editor. */
    PreviewActivity openEffect(String effid) throws Exception {
        String json;
        try (InputStream in = new URL(server.baseUrl() + "/json/get_effect/" + effid + "?offline=true").openStream()) {
            json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        JSONObject e = new JSONObject(json).getJSONArray("data").getJSONObject(0);
        main.bindItemView(null, ZalroTixEffect.fromJson(main, e, true), false, false);
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), editor.getComponent().getClassName());
        return Robolectric.buildActivity(PreviewActivity.class, editor).setup().get();
    }

    /** A w x h JPEG photo in the app's cache, as a gallery hands it over. */
    File photo(int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) img.setRGB(x, y, (x * 255 / w) << 16 | (y * 255 / h) << 8 | 90);
        File f = new File(main.getCacheDir(), "picked" + System.nanoTime() + ".jpg");
        ImageIO.write(img, "jpg", f);
        return f;
    }

    /** Runs the activity the editor started for requestCode and hands its result back. */
    static Intent runStarted(PreviewActivity editor, Class<? extends Activity> expected, int requestCode) {
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        Activity a = Robolectric.buildActivity(expected, started.intent).setup().get();
        Intent result = shadowOf(a).getResultIntent();
        editor.onActivityResult(requestCode, shadowOf(a).getResultCode(), result);
        return result;
    }

    /** Picks photo from the gallery; the editor crops it and keeps the crop. */
    File pick(PreviewActivity editor, File photo) {
        editor.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent cropped = runStarted(editor, CropActivity.class, 4);
        return new File(cropped.getData().getPath());
    }

    @Test
    public void aSharedPhotoAndAnEffectNotificationReachTheEditorThroughTheManifestsFilters() throws Exception {
        // Another app shares a photo: the home keeps it, and the next effect's editor starts with it.
        File shared = photo(64, 48);
        main = StandInApp.launchWith(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared))).get();
        assertTrue(StandInApp.runUntil(() -> !EffectOptions.getInstance(main).photoPath.isEmpty(), 15000));
        String kept = EffectOptions.getInstance(main).photoPath;
        assertEquals(shared.length(), new File(kept).length());
        assertEquals(kept, EffectOptions.getInstance(openEffect("103")).photoPath);

        // A tap on an effect notification: its link opens that effect in the editor.
        Intent tap = Robolectric.buildService(ZalroTixFirebaseMessagingService.class).create().get().createEffectIntent("101");
        main = StandInApp.launchWith(tap).get();
        // (the start's ad hand-off to AdMobActivity comes first)
        assertTrue(StandInApp.runUntil(() -> {
            Intent next = shadowOf(main).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(PreviewActivity.class.getName());
        }, 15000));
        assertEquals("101", EffectOptions.getInstance(main).effectId);
    }

    @Test
    public void aPickedPhotoReachesTheEditor() throws Exception {
        PreviewActivity editor = openEffect("103");
        File cropped = pick(editor, photo(64, 48));
        assertTrue(cropped.exists());
        assertEquals(cropped.getAbsolutePath(), EffectOptions.getInstance(editor).photoPath);
        // Options opens the panel; a new intensity is kept for the render.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.preview_options).performClick();
        android.widget.Spinner intensity = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.param_spinner_enum);
        intensity.setSelection(4);
        StandInApp.runUntil(() -> false, 200);
        assertEquals("Highest", EffectOptions.getInstance(editor).intensityMode);
    }

    @Test
    public void aChangedOptionRendersANewPreview() throws Exception {
        PreviewActivity editor = openEffect("101");
        pick(editor, photo(64, 48));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.preview_options).performClick();
        android.app.Dialog options = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        StandInApp.runUntil(() -> false, 500);
        ((android.widget.Spinner) options.findViewById(R.id.param_spinner_enum)).setSelection(4);
        android.view.ViewGroup panel = (android.view.ViewGroup) ((android.view.ViewGroup) options.findViewById(R.id.custom)).getChildAt(0);
        ImageView preview = (ImageView) panel.getChildAt(0);
        assertTrue(StandInApp.runUntil(() -> preview.getDrawable() != null, 20000));
    }

    @Test
    public void aCameraPhotoReachesTheEditor() throws Exception {
        PreviewActivity editor = openEffect("103");
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult capture = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (java.io.OutputStream out = editor.getContentResolver().openOutputStream(output)) {
            java.nio.file.Files.copy(photo(48, 64).toPath(), out);
        }
        editor.onActivityResult(capture.requestCode, Activity.RESULT_OK, null);
        File cropped = new File(runStarted(editor, CropActivity.class, 4).getData().getPath());
        assertEquals(cropped.getAbsolutePath(), EffectOptions.getInstance(editor).photoPath);
    }

    @Test
    public void aSquareEffectGetsASquareCrop() throws Exception {
        PreviewActivity editor = openEffect("102");
        File cropped = pick(editor, photo(80, 40));
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cropped.getAbsolutePath(), o);
        assertEquals(o.outWidth, o.outHeight);
    }

    /** Go on the pick dialog opens the result screen, which renders and shows the image. */
    Done render(String effid) throws Exception {
        PreviewActivity editor = openEffect(effid);
        pick(editor, photo(64, 48));
        return go(editor);
    }

    Done go(PreviewActivity editor) throws Exception {
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.preview_go).performClick();
        return result(editor);
    }

    /** The result screen the editor started, once it shows its image. */
    Done result(PreviewActivity editor) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Done.class.getName(), started.intent.getComponent().getClassName());
        Done done = Robolectric.buildActivity(Done.class, started.intent).setup().get();
        ImageView result = done.findViewById(R.id.main_done);
        assertTrue(StandInApp.runUntil(() -> result.getDrawable() != null, 20000));
        return done;
    }

    @Test
    public void anOnlineEffectIsRenderedByTheServer() throws Exception {
        Done done = render("103");
        assertNotNull(done.getImagePath());
        // The upload is remembered, so the next render of this photo sends its prefix instead.
        String photo = EffectOptions.getInstance(done).photoPath;
        assertTrue(app.effects.PrefixTable.getInstance(done).getRowByImage(photo).rootUrl.startsWith(server.baseUrl()));
    }

    @Test
    public void anOfflineEffectIsRenderedOnThePhone() throws Exception {
        Done done = render("101");
        assertTrue(new File(done.getImagePath()).exists());
        // Unpaid: the full preview carries the watermark.
        assertTrue(done.getImagePath().contains("resultw"));
    }

    @Test
    public void theResultIsSavedAndShared() throws Exception {
        Done done = render("103");
        done.findViewById(R.id.share_more).performClick();
        Intent share = shadowOf(done).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.zalrotix.fileprovider", shared.getAuthority());
        done.findViewById(R.id.save).performClick();
        assertTrue(done.getImagePath().contains(android.os.Environment.DIRECTORY_PICTURES));
    }

    @Test
    public void aPaintedMaskIsSavedAndSentWithTheRender() throws Exception {
        PreviewActivity editor = openEffect("102");
        File cropped = pick(editor, photo(64, 64));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.preview_go).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(3, started.requestCode);
        FingerPaint paint = Robolectric.buildActivity(FingerPaint.class, started.intent).setup().get();
        android.view.ViewGroup canvas = paint.findViewById(R.id.get_user_fingerpaint);
        android.view.View view = canvas.getChildAt(canvas.getChildCount() - 1);
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 60, 60, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 90, android.view.MotionEvent.ACTION_UP, 60, 60, 0));
        shadowOf(paint).clickMenuItem(R.id.fingerpaint_go);
        editor.onActivityResult(3, shadowOf(paint).getResultCode(), shadowOf(paint).getResultIntent());
        String mask = EffectOptions.getInstance(editor).getCachedPhotoPath(editor);
        assertTrue(new File(mask).exists());
        assertEquals(cropped.getAbsolutePath(), app.effects.MaskManager.getInstance(editor).findMaskByImage(cropped.getAbsolutePath()).imagePath);
        result(editor);
    }
}
