package com.zalrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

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
import org.robolectric.annotation.GraphicsMode;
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
        // The preview is the whole photo, at its size.
        android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) preview.getDrawable()).getBitmap();
        assertEquals(64, shown.getWidth());
        assertEquals(48, shown.getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePickDialogShowsTheSamplesThePhotoAndTheMask() throws Exception {
        PreviewActivity editor = openEffect("102");
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The effect's preview and the photo choice take turns.
        dialog.findViewById(R.id.effect_description).performClick();
        assertTrue(dialog.findViewById(R.id.gallery).isShown());
        StandInApp.runUntil(() -> false, 200);
        Screenshots.save(dialog.getWindow().getDecorView(), "pickphoto_choose.png");
        dialog.findViewById(R.id.effect_description).performClick();
        // The effect's sample frames; a tap on one shows it large.
        assertTrue(dialog.findViewById(R.id.frame_girl).isShown());
        dialog.findViewById(R.id.frame_girl).performClick();
        assertTrue(dialog.findViewById(R.id.big_thumb).isShown());
        // The mask row's edit paints on the photo just picked in this dialog.
        File cropped = pick(editor, photo(64, 64));
        assertTrue(dialog.findViewById(R.id.pickphoto_area_option).isShown());
        dialog.findViewById(R.id.pickphoto_edit_area).performClick();
        Intent paint = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(FingerPaint.class.getName(), paint.getComponent().getClassName());
        assertEquals(cropped.getAbsolutePath(), paint.getStringExtra("chosenPhoto"));
        // The painter's result: the dialog, closed by Edit, shows again.
        assertFalse(dialog.isShowing());
        editor.onActivityResult(PreviewActivity.REQUEST_MASK, Activity.RESULT_OK, new Intent().putExtra("index", -1));
        StandInApp.runUntil(() -> false, 200);
        assertTrue(dialog.isShowing());
        // The next effect opens on that photo: its crop and save row shows too.
        openEffect("101");
        dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        StandInApp.runUntil(() -> false, 500);
        assertTrue(dialog.findViewById(R.id.current_input_view).isShown());
        assertTrue(dialog.findViewById(R.id.pickphoto_crop_photo).isEnabled());
        assertTrue(dialog.findViewById(R.id.pickphoto_area_option).isShown());
        Screenshots.save(dialog.getWindow().getDecorView(), "pickphoto.png");
    }

    @Test
    public void anOnlineTintUsesThePickedColour() throws Exception {
        PreviewActivity editor = openEffect("139");
        pick(editor, photo(64, 48));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.preview_options).performClick();
        AlertDialog options = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        options.findViewById(R.id.param_color).performClick();
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        find(picker.getWindow().getDecorView(), com.rarepebble.colorpicker.ColorPickerView.class).setColor(0xFFFF0000);
        find(picker.getWindow().getDecorView(), com.google.android.material.button.MaterialButton.class).performClick();
        options.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Done done = result(editor);
        // Tinted red: the grey of each pixel in red only (the effect's own colour is greenish).
        int rgb = ImageIO.read(new File(done.getImagePath())).getRGB(32, 24);
        assertTrue((rgb >> 16 & 0xFF) > 60);
        assertTrue((rgb >> 8 & 0xFF) < 30);
    }

    /** The first view of type c under root. */
    static <T extends android.view.View> T find(android.view.View root, Class<T> c) {
        if (c.isInstance(root)) return c.cast(root);
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) root).getChildAt(i), c);
                if (found != null) return found;
            }
        }
        return null;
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
    public void leavingTheSocialPhotosWithoutAPhotoCancelsThePick() throws Exception {
        PreviewActivity editor = openEffect("103");
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.facebook).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        Activity social = Robolectric.buildActivity(com.obvotra.components.facebook.SocialPhotos.class, started.intent).setup().get();
        android.webkit.WebView web = social.findViewById(R.id.socialphoto_webview);
        // The page lands on the success address without a photo.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "photoapp://socialphoto_success");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(social).getResultCode());
        assertTrue(social.isFinishing());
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
        PreviewActivity editor = openEffect("101");
        pick(editor, photo(120, 80));
        Done done = go(editor);
        // The result has the photo's size.
        BufferedImage result = ImageIO.read(new File(done.getImagePath()));
        assertEquals(120, result.getWidth());
        assertEquals(80, result.getHeight());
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

    /** A stroke over the photo's top left, from an eighth to a quarter of its width and height. */
    private static void paintTopLeftStroke(FingerPaint paint) throws InterruptedException {
        android.view.ViewGroup canvas = paint.findViewById(R.id.get_user_fingerpaint);
        android.view.View view = canvas.getChildAt(canvas.getChildCount() - 1);
        StandInApp.runUntil(() -> false, 500);
        int[] shown = ((com.obvotra.components.views.TouchImageView) paint.findViewById(R.id.main_image)).getImagePosition();
        float x0 = shown[0] + shown[2] / 8f, y0 = shown[1] + shown[3] / 8f, x1 = shown[0] + shown[2] / 4f, y1 = shown[1] + shown[3] / 4f;
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 90, android.view.MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPaintedMaskIsSavedAndSentWithTheRender() throws Exception {
        PreviewActivity editor = openEffect("102");
        File cropped = pick(editor, photo(64, 64));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.preview_go).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(3, started.requestCode);
        FingerPaint paint = Robolectric.buildActivity(FingerPaint.class, started.intent).setup().get();
        paintTopLeftStroke(paint);
        Screenshots.save(paint.getWindow().getDecorView(), "fingerpaint.png");
        shadowOf(paint).clickMenuItem(R.id.fingerpaint_go);
        editor.onActivityResult(3, shadowOf(paint).getResultCode(), shadowOf(paint).getResultIntent());
        String mask = EffectOptions.getInstance(editor).getCachedPhotoPath(editor);
        assertEquals(cropped.getAbsolutePath(), app.effects.MaskManager.getInstance(editor).findMaskByImage(cropped.getAbsolutePath()).imagePath);
        // The mask covers the photo (its shape, as shown) and holds the stroke at the top left.
        BufferedImage m = ImageIO.read(new File(mask));
        assertTrue(m.getWidth() > 1);
        assertEquals(m.getWidth(), m.getHeight());
        assertTrue(m.getRGB(m.getWidth() * 3 / 16, m.getHeight() * 3 / 16) >>> 24 > 127);
        assertEquals(0, m.getRGB(m.getWidth() * 9 / 10, m.getHeight() * 9 / 10) >>> 24);
        // The render changes the painted area only.
        Done done = result(editor);
        BufferedImage before = ImageIO.read(cropped), after = ImageIO.read(new File(done.getImagePath()));
        int w = after.getWidth(), h = after.getHeight();
        assertTrue(blueShift(before, after, w * 3 / 16, h * 3 / 16) > 40);
        assertTrue(blueShift(before, after, w * 9 / 10, h * 9 / 10) < 20);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void strokesPaintedBeforeLeavingTheMaskScreenAreKeptOnReturn() throws Exception {
        PreviewActivity editor = openEffect("102");
        pick(editor, photo(64, 64));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.preview_go).performClick();
        ActivityController<FingerPaint> controller = Robolectric.buildActivity(FingerPaint.class, shadowOf(editor).getNextStartedActivityForResult().intent).setup();
        FingerPaint paint = controller.get();
        paintTopLeftStroke(paint);
        // The user leaves the screen and comes back: the strokes go to the temp mask and back.
        controller.pause().stop().restart().start().resume();
        StandInApp.runUntil(() -> false, 1500);
        shadowOf(paint).clickMenuItem(R.id.fingerpaint_go);
        editor.onActivityResult(3, shadowOf(paint).getResultCode(), shadowOf(paint).getResultIntent());
        BufferedImage m = ImageIO.read(new File(EffectOptions.getInstance(editor).getCachedPhotoPath(editor)));
        assertTrue(m.getRGB(m.getWidth() * 3 / 16, m.getHeight() * 3 / 16) >>> 24 > 127);
    }

    /** How far the blue of pixel (x, y) moved from the photo to the result. */
    static int blueShift(BufferedImage photo, BufferedImage result, int x, int y) {
        int a = photo.getRGB(x * photo.getWidth() / result.getWidth(), y * photo.getHeight() / result.getHeight());
        return Math.abs((a & 0xFF) - (result.getRGB(x, y) & 0xFF));
    }
}
