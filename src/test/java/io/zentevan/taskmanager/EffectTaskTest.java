/*
 * Builds an EffectTask from its parts and watches the outcome through the Answers listener. The
 * parts are a 640×480 JPEG written into the cache folder, an OfflineEffect decoded from JSON with
 * Gson, a PhotoTask, and a ResourceDownloadTask over the effect's resource maps. startPreview
 * begins the work, and waitFor pumps the main looper until the listener shows the expected result
 * or cancel count. When resources are given they come from a StandInServer, and a missing one
 * makes startPreview return false.
 */
package io.zentevan.taskmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.google.gson.Gson;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.LongConsumer;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.lua.ValueListener;
import app.resources2.PhotoTask;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EffectTaskTest {

    /**
     * Callbacks can arrive from worker threads, hence the volatile fields. An error code fails the
     * test by throwing from whichever thread reports it, and an engine id is passed on to
     * onLaunch.
     */
    static class Answers implements ValueListener {
        volatile String result;
        volatile int cancels;
        volatile LongConsumer onLaunch = id -> { };

        public void setIntValue(int taskId) { cancels++; }
        public void setIntPair(int taskId, int code) { throw new AssertionError("error " + code); }
        public void setStringValue(int taskId, String path) { result = path; }
        public void setLongValue(int taskId, long ipvmId) { onLaunch.accept(ipvmId); }
        public void setBitmapValue(int taskId, Bitmap bitmap) { }
        public void setFloatValue(int taskId, float progress) { }
    }

    final Context context = RuntimeEnvironment.getApplication();
    final Answers answers = new Answers();
    File photo;

    EffectTask newTask(String resources, String resourcesSd) throws Exception {
        // Rewritten on every call as a black 640×480 JPEG, so each task starts from the same file.
        photo = new File(context.getCacheDir(), "photo.jpg");
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        OfflineEffect effect = new Gson().fromJson("{\"cv_ver\":\"200\",\"lua_ver\":\"1\",\"resources\":" + resources
                + ",\"resources_sd\":" + resourcesSd + ",\"sources\":{\"userPhoto\":{\"Src\":\"photo.jpg\",\"Mask\":\"\"}},"
                + "\"script_lua\":\"f = loadfile('ml.lua') f() ml.cartoon()\",\"params\":[]}", OfflineEffect.class);
        effect.effect_folder = context.getCacheDir();
        PhotoTask photoTask = new PhotoTask(context, photo.getPath(), "", false, true, 640, "md", "all",
                640, 480, 0.5f, 0.5f, "x86_64");
        ResourceDownloadTask download = new ResourceDownloadTask(context, context.getCacheDir(),
                effect.resources, effect.resources_sd);
        return new EffectTask(context, effect, "all", "md", true, 1, true, true, photoTask, download,
                answers, "x86_64");
    }

    /**
     * Up to 1000 rounds of 10 ms of looper time plus a 10 ms sleep; after that the condition must
     * hold or the test fails.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aTaskRendersTheInputPhotoToAResultFile() throws Exception {
        EffectTask task = newTask("{}", "{}");

        assertTrue(task.startPreview());
        waitFor(() -> answers.result != null);

        // The result file must hold exactly the input photo's bytes.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(answers.result).toPath()));
    }

    @Test
    public void aTaskCancelledWhileTheEngineRunsGivesNoResult() throws Exception {
        EffectTask task = newTask("{}", "{}");
        // as the manager does, the engine's task id is kept; the user cancels at once
        answers.onLaunch = id -> {
            task.ipvmId = id;
            task.cancel();
        };

        assertTrue(task.startPreview());
        // Two cancel callbacks are expected before the outcome is checked.
        waitFor(() -> answers.cancels == 2);

        assertEquals(4, task.state);
        assertNull(answers.result);
        // No file may be left in the results folder after a cancel.
        assertEquals(0, new File(EffectTask.getResultsDir(context)).list().length);
    }

    @Test
    public void theEffectsResourcesComeFromTheServerBeforeItRuns() throws Exception {
        StandInServer server = StandInServer.start(0);
        try {
            // The string is left open so that the two calls below finish it as texture.png for the
            // full set and texture_sd.png for the sd set.
            String texture = "{\"texture\":\"" + server.baseUrl() + "/cdn/resources/101/texture";
            EffectTask task = newTask(texture + ".png\"}", texture + "_sd.png\"}");

            assertTrue(task.startPreview());
            waitFor(() -> answers.result != null);
            // Both files land in the cache folder under the last part of their URLs.
            assertTrue(new File(context.getCacheDir(), "texture.png").length() > 0);
            assertTrue(new File(context.getCacheDir(), "texture_sd.png").length() > 0);

            // a resource the server lacks fails the task before the engine runs
            EffectTask missing = newTask("{}", "{\"texture\":\"" + server.baseUrl() + "/cdn/resources/0/none.png\"}");
            assertEquals(false, missing.startPreview());
            assertEquals(4, missing.resultCode);
        } finally {
            server.stop();
        }
    }
}
