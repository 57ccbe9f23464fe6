/*
 * Drives a native image-processing engine through JNI. Images are bound to named variables with
 * setDiskSrc, setDiskDst or setMemDst, then a Lua command string is launched through runScript or
 * execLua, and the returned task id is polled with isReady, hasError and getProgress until the
 * work ends. applyEffect runs this sequence on an AsyncTask and reports a bitmap, an output path,
 * progress or an error code to a ValueListener under one key. The static flags interrupted and
 * outOfMemory are shared by every task: interruptTask sets interrupted, and the task callbacks
 * read and reset both. In every method here the bind calls come before the launch that uses them.
 */
package io.zentevan.ipvm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.util.Log;

import com.obvotra.componentsbase.images.BaseImageUtils;

import app.effects.Analytics;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;

import app.util.AppConfig;
import app.util.AppUtils;

import app.lua.MlLuaManager;
import app.lua.ValueListener;

public abstract class Ipvm {

    /**
     * Set by interruptTask and read by applyEffect's callbacks to tell a user interruption from an
     * error. Because it is shared by all tasks, an interruption is seen by whichever task's
     * callback checks it next.
     */
    private static boolean interrupted;
    /**
     * Checked after a task finishes and by onCancelled, which reports code 2 when it is set.
     * onPostExecute clears it on both of its branches.
     */
    private static boolean outOfMemory;

    public static native void clearSingleCache(String var);
    private static native void clearCache();

    private static native void setDiskSrc(String var, String disk_path, int row_alignment);
    private static native void setMemDst(String var, int[] width, int[] height, int row_alignment);
    private static native void setDiskDst(String var, String disk_path, int row_alignment);

    private static native long execLua(String filename, String[] string_varnames, String[] string_data, int string_count, int[] int_varnames, String[] int_data, int int_count,
                                        float[] float_varnames, String[] float_data, int float_count);
    private static native float getProgress();
    private static native void getWHDst(String var, int[] width, int[] height);
    private static native void getBufDst(String var, byte[] buf);
    private static native boolean isReady(long taskId);
    private static native boolean hasError(long taskId);
    private static native String getError();

    private static native void terminate(long taskId);

    static {
        // luajit is loaded only on non-x86 devices, while jni_wrapper is loaded in every case. A
        // failed load throws from this initializer.
        if (!AppUtils.isX86Device())
            System.loadLibrary("luajit");
        System.loadLibrary("jni_wrapper");

        interrupted = false;
        outOfMemory = false;
    }

    /**
     * Binds only the first user photo (index 0) as "<name>Src", plus its mask as "<name>Mask" when
     * the mask path is non-empty and the mask size can be read. An empty photo list is caught and
     * logged, leaving no source bound, and an invalid image file is skipped without binding. For
     * example, the name "userPhoto" gives the variables "userPhotoSrc" and "userPhotoMask".
     */
    private static void loadSourceImages(ParamList pl) {
        String p1Name = null, p1Src = null;
        try {
            p1Name = (String) pl.userPhotoNames.get(0);
            p1Src = (String) pl.userPhotoPaths.get(0);
        } catch(IndexOutOfBoundsException e) {
            AppUtils.logException(e);
            p1Name = null;
            p1Src = null;
        }

        AppUtils.reportCrash("loadSource " + p1Name + "Src " + p1Src);

        if (p1Src == null) {
            AppUtils.logError("Ipvm", "Error obtaining image of " + pl.userPhotoPaths + ", with index 0");
        } else if (isValidResource(p1Src)) {
            AppUtils.logDebug("Ipvm", "Adding source " + p1Name + "Src " + p1Src);

            // Drops any cached entry under the bare name before the new source is bound.
            clearSingleCache(p1Name);
            setDiskSrc(p1Name + "Src", p1Src, 1);

            String p1Mask = (String) pl.userPhotoMaskPaths.get(0);

            // An empty mask path means no mask; addUserPhoto sets the matching HasMask int to 0 in
            // that case.
            if (!p1Mask.equals("")) {
                Point photoSize = BaseImageUtils.getImageSizeFromPath(p1Src);
                Point maskSize = BaseImageUtils.getImageSizeFromPath(p1Mask);

                if (maskSize != null) {
                    AppUtils.logDebug("Ipvm", "Mask size " + maskSize.x + "x" + maskSize.y);
                    // A size mismatch is only logged in release builds, while debug builds throw.
                    // If the photo's size cannot be read, the check is skipped and the mask is
                    // still bound.
                    if (photoSize != null && (maskSize.x != photoSize.x || maskSize.y != photoSize.y)) {
                        AppUtils.logError("Ipvm", "Mask size is not equal to photo size m" + maskSize.x + "x" + maskSize.y + " p" + photoSize.x + "x" + photoSize.y);
                        if (AppConfig.debug)
                            throw new IllegalArgumentException("mask size is not equal to photo size m" + maskSize.x + "x" + maskSize.y + " p" + photoSize.x + "x" + photoSize.y);
                    }

                    AppUtils.reportCrash("loadMask " + p1Name + "Mask " + p1Mask);
                    AppUtils.logDebug("Ipvm", "Adding mask " + p1Name + "Mask " + p1Mask);
                    setDiskSrc(p1Name + "Mask", p1Mask, 1);
                } else {
                    AppUtils.logError("Ipvm", "Error obtaining size of mask " + p1Mask);
                }
            }
        }
    }

    /*
     * Resize and trim the content of a path and saves it as output_path
     */
    public static long resizeAndTrim(Context c, String input_path, String output_path,
                                     int resize_width, int resize_height,
                                     int x, int y, int crop_width, int crop_height) {

        // The crop rectangle must lie inside the resized image on both axes. An overshoot of 1 to
        // 3 pixels is trimmed back to the edge; a larger one is only logged and the crop is passed
        // on unchanged. Negative x, y or sizes are not checked.
        boolean valid = !isCropInvalid(resize_width, resize_height,
                x, y, crop_width, crop_height);

        if (!valid) {
            int diff;

            AppUtils.logError("Ipvm", "Invalid crop! "  + input_path + " " + output_path + " " + resize_width + "x" + resize_height
                    + " " + x + "-" + y + " " + crop_width + "x" + crop_height);

            if (!fitsInBounds(resize_width, x, crop_width)) {
                // Worked example: resize 100, x 10, crop 92 gives diff 2, and the crop width is
                // cut to 90 so it ends at the edge.
                diff = (x + crop_width) - resize_width;
                if (diff < 4) {
                    crop_width = resize_width - x;
                    AppUtils.logDebug("Ipvm", "Corrected crop width to " + crop_width);
                } else {
                    AppUtils.logError("Ipvm", "NOT ABLE to correct crop width. Diff: " + diff);
                }
            }

            if (!fitsInBounds(resize_height, y, crop_height)) {
                // Example: resize height 200, y 50 and crop 152 give diff 2, so the crop height
                // becomes 150. A diff of 4 or more leaves the height as it was.
                diff = (y + crop_height) - resize_height;
                if (diff < 4) {
                    crop_height = resize_height - y;
                    AppUtils.logDebug("Ipvm", "Corrected crop height to " + crop_height);
                } else {
                    AppUtils.logError("Ipvm", "NOT ABLE to correct crop height. Diff: " + diff);
                }
            }
        }

        // Both bindings happen before the extension check below, so a rejected path still leaves
        // them set.
        setDiskSrc("input", input_path, 1);
        setDiskDst("output", output_path, 1);

        // The rotation angle read from the input file is passed with the crop values as the int
        // variable "angle".
        int angle = BaseImageUtils.getRotationAngle(input_path);

        // The two arrays pair by index and hold 7 entries, matching the count 7 passed to
        // runScript. Adding a variable means updating all three.
        String[] intVarNames = {"width_resize", "height_resize", "x", "y", "width_crop", "height_crop", "angle"};
        int[] intData = {resize_width, resize_height, x, y, crop_width, crop_height, angle};

        final String function_name = "f = assert(loadfile('ml.lua')) f() ml.resizeAndTrimFile()";

        // Both paths must pass AppUtils.isImageFile; otherwise an IllegalArgumentException is
        // thrown before any script is launched.
        if (AppUtils.isImageFile(input_path) && AppUtils.isImageFile(output_path)) {
            AppUtils.logDebug("Ipvm", "Resize and trim " + function_name + " input " + input_path
                    + " output " + output_path + " int vars "
                    + Arrays.toString(intVarNames) + Arrays.toString(intData));
        } else {
            AppUtils.logError("Ipvm", "output_path path extension not valid to opencv!!!");
            throw new IllegalArgumentException("Error, extension must be of an image in the input "
                    + input_path + " and output " + output_path);
        }

        // Returns the task id at once without waiting; callers wait with waitForResize or
        // waitForTask.
        return runScript(c, function_name, new String[]{}, new String[]{},
                0, intData, intVarNames, 7, new float[]{}, new String[]{}, 0);
    }

    /**
     * Id 0 is treated as no task here, in waitForTask and in interruptTask, and is never passed to
     * terminate.
     */
    private static void terminateTask(long taskId) {
        if (taskId != 0) {
            AppUtils.logDebug("Ipvm", "Terminate task " + taskId);
            terminate(taskId);
        }
    }

    /**
     * Runs ml.test() from the given Lua file name directly through execLua, skipping runScript's
     * path lookup, and blocks until the task ends. Returns true only when the task reports no
     * error. A missing native library is logged and yields false.
     */
    public static boolean testLua(String filename) {
        final String function_name = "f = assert(loadfile('ml.lua')) f() ml.test()";

        // The 'ml.lua' placeholder in the command is replaced by the given file name.
        String assertFilename = function_name.replace("ml.lua", filename);

        try {
            long commonTaskId = execLua(assertFilename, new String[]{}, new String[]{},
                    0, new int[]{}, new String[]{}, 0, new float[]{}, new String[]{}, 0);

            waitForTask(commonTaskId);

            if (!hasError(commonTaskId)) {
                AppUtils.logDebug("Ipvm", "FINISHED validated lua " + filename);
                return true;
            } else {
                AppUtils.logDebug("Ipvm", "FINISHED error validating lua " + filename);
                Analytics.logException(new Exception("IPVM TEST LUA ERROR: " + getError()));
            }

        } catch (UnsatisfiedLinkError e) {
            Log.e("Ipvm", "testLua: ", e);
        }

        return false;
    }

    /**
     * Blocks the calling thread, polling every 300 ms and logging progress, until the task is
     * ready. An interrupted sleep is logged and the loop continues, so only the task becoming
     * ready ends it. Returns true when no error is reported; otherwise it logs the error text and
     * returns false.
     */
    public static boolean waitForResize(long taskId) {

        while (!isReady(taskId)) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException ie) {
                AppUtils.logDebug("Ipvm", "Interrupted resize task id " + taskId);
            }
            AppUtils.logDebug("Ipvm", "progress resize task id " + taskId
                    + " = " + getProgress());
        }

        if (!hasError(taskId)) {
            AppUtils.logDebug("Ipvm", "FINISHED resize task id " + taskId);
            return true;
        } else {
            AppUtils.logDebug("Ipvm", "Error resize task id " + taskId);
            Analytics.logException(new Exception("IPVM RESIZE ERROR: " + getError()));
        }
        return false;
    }

    /**
     * Unlike waitForResize, this also stops early when an error appears mid-run, and it returns
     * nothing, so callers check hasError themselves. Id 0 returns at once.
     */
    public static void waitForTask(long taskId) {
        if (taskId == 0)
            return;

        while (!isReady(taskId)) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException ie) {
                AppUtils.logError("Ipvm", "Interrupt sleep of ipvm failed");
            }

            if (hasError(taskId)) {
                AppUtils.logError("Ipvm", "ERROR found inside progress!!");
                Analytics.logException(new Exception("IPVM PROGRESS ERROR: " + getError()));

                break;
            }
        }
    }

    /**
     * Resolves the ml.lua path and its version from the config: the bundled asset path, the files
     * directory in debug builds, or a file ensured by MlLuaManager otherwise. It then rewrites the
     * command and launches it, returning the task id without waiting.
     */
    private static long runScript(Context c, String function_name,
                                  String[] string_varnames, String[] string_data,
                                  int string_count, int[] int_varnames, String[] int_data,
                                  int int_count, float[] float_varnames,
                                  String[] float_data, int float_count) {
        String luaPath;
        int assetVersion;
        if (AppConfig.useAssetLua) {
            luaPath = MlLuaManager.getLuaPath(c);
            assetVersion = MlLuaManager.getAssetVersion(c);
        } else if (AppConfig.debug) {
            luaPath = MlLuaManager.getFilesDirPath(c);
            assetVersion = MlLuaManager.getSavedVersion(c);
        } else {
            luaPath = MlLuaManager.ensureLuaFile(c);
            assetVersion = MlLuaManager.getCurrentVersion(c);
        }

        String withAssert = function_name;
        // Example: "f = loadfile('ml.lua') f()" becomes "f = assert(loadfile('ml.lua')) f()", so a
        // load failure raises a Lua error instead of calling a nil chunk.
        if (function_name.contains("f = loadfile"))
            withAssert = function_name.replace("f = loadfile", "f = assert(loadfile")
                    .replace(") f()", ")) f()");
        // Every 'ml.lua' in the command is replaced by the resolved path, so commands must name
        // the script exactly as 'ml.lua'.
        String assertFilename = withAssert.replace("ml.lua", luaPath);


        AppUtils.reportCrash("Exec script: " + assertFilename + " lua version "
                + assetVersion + (AppConfig.debug ? "-DEBUG" : ""));

        long commonTaskId = execLua(assertFilename, string_varnames, string_data, string_count,
                int_varnames, int_data, int_count, float_varnames, float_data, float_count);
        AppUtils.logDebug("Ipvm", "Launched script: " + assertFilename + " common_task_id: "
                    + commonTaskId + " lua version " + assetVersion
                    + (!AppConfig.debug ? "" : "-DEBUG"));

        return commonTaskId;
    }

    /**
     * Starts an AsyncTask that binds sources, resources and the output, launches the effect script
     * and polls it. Results reach the listener under listenerKey: a long task id right after
     * launch, then float progress values, then the output path or bitmap on success. On failure it
     * gets an int pair with code 1 for a script error, 2 for out of memory or 3 for anything else,
     * or setIntValue for an interruption.
     */
    public static void applyEffect(final Context c,
                                   final int listenerKey, final String effectName,
                                   final boolean invalidatedSources,
                                   final boolean invalidatedResources,
                                   final String outputPhoto,
                                   final ParamList pl, final ValueListener listener,
                                   final boolean saveToDisk, final boolean applyWatermark) {
        new AsyncTask<Void, Float, Bitmap>() {
            // A field, so the background work and the later callbacks see the same id. It is -1
            // when the launch threw, and 0 if no launch was attempted.
            public long taskId;

            @Override
            protected Bitmap doInBackground(final Void... f) {
                AppUtils.logDebug("Ipvm", "Apply effect " + effectName
                        + " invalidated_sources:" + invalidatedSources
                        + " invalidated_resources:" + invalidatedResources
                        + " output:" + outputPhoto
                        + " save_to_disk:" + saveToDisk + " pl:" + pl);
                AppUtils.reportCrash("Apply effect: " + effectName);

                // One-element arrays act as out-parameters for the native width and height.
                final int[] width = new int[1];
                final int[] height = new int[1];

                loadSourceImages(pl);

                // Sources are rebound on every run, resources only when flagged as invalidated.
                if (invalidatedResources) {
                    loadResources(pl);
                }

                // With saveToDisk set and a null outputPhoto, the task cancels before any launch,
                // so onCancelled runs with taskId still 0.
                if (saveToDisk) {
                    if (outputPhoto == null) {
                        AppUtils.logDebug("Ipvm", "Output_photo: " + outputPhoto);
                        cancel(true);
                        return null;
                    }
                    setDiskDst("result", outputPhoto, 1);
                } else {
                    AppUtils.logDebug("Ipvm", "setting mem dest ");
                    // In memory mode the result is read back after the task with getWHDst and
                    // getBufDst.
                    setMemDst("result", width, height, 1);
                }

                try {
                    taskId = runScript(c, effectName,
                            pl.getStringResources(), pl.getStringNames(), pl.string_count,
                            pl.getIntResources(), pl.getIntNames(), pl.int_count,
                            pl.getFloatResources(), pl.getFloatNames(), pl.float_count);

                    AppUtils.logDebug("Ipvm", "Created script with common_task_id: " + taskId);
                } catch (Throwable e) {
                    // -1 marks a failed launch. The polling below still runs on it and ends only
                    // once isReady reports that id ready.
                    taskId = -1;
                    AppUtils.logErrorWithThrowable("Ipvm", "task failed", e);
                    AppUtils.reportCrash("Task failed : " + e.getMessage());
                }

                // The listener gets the task id before polling starts; interruptTask takes such an
                // id.
                listener.setLongValue(listenerKey, taskId);
                AppUtils.logDebug("Ipvm", "Launched script with task_id: " + taskId);

                // Polls every 300 ms and publishes progress each round; an interrupted sleep is
                // only logged.
                while (!isReady(taskId)) {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException ie) {
                        AppUtils.logDebug("Ipvm", "Interrupted task id " + taskId);
                    }
                    publishProgress(getProgress());
                }

                // The error is checked before outOfMemory. Either one cancels the task, so
                // AsyncTask skips onPostExecute and onCancelled picks the code.
                if (hasError(taskId)) {
                    AppUtils.reportCrash("Task hasError");
                    cancel(true);
                    return null;
                }

                if (outOfMemory) {
                    AppUtils.reportCrash("Task Out of memory");
                    cancel(true);
                    return null;
                }

                AppUtils.reportCrash("Task Finished");
                AppUtils.logDebug("Ipvm", "FINISHED interrupted " + interrupted
                        + " error " + hasError(taskId) + " progress " + getProgress());

                Bitmap b = null;

                if (!saveToDisk) {
                    getWHDst("result", width, height);
                    AppUtils.logDebug("Ipvm", "width[0]=" + width[0] + " height[0]=" + height[0]);

                    // The buffer assumes 4 bytes per pixel, matching ARGB_8888; for example,
                    // 640x480 gives 1,228,800 bytes. The buffer is allocated and filled before the
                    // size check, so a zero size gives an empty array.
                    int len = width[0] * height[0] * 4;
                    byte[] buf = new byte[len];
                    AppUtils.logDebug("Ipvm", "buf " + buf + " length " + len);

                    getBufDst("result", buf);

                    if (width[0] > 0 && height[0] > 0) {
                        b = Bitmap.createBitmap(width[0], height[0], Bitmap.Config.ARGB_8888);

                        ByteBuffer bb = ByteBuffer.wrap(buf);
                        // Copies the bytes in order into the bitmap's pixels.
                        b.copyPixelsFromBuffer(bb);
                    } else {
                        AppUtils.logDebug("Ipvm", "ERROR in bitmap!!!!!!!!!!!!!!!");
                        cancel(true);
                        return null;
                    }
                }

                // Null in disk mode; the listener then gets outputPhoto instead.
                return b;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);

                AppUtils.reportCrash("Task post execute");
                AppUtils.logDebug("Ipvm", "Post execute interrupted " + interrupted + " oom " + outOfMemory);

                // Runs only for tasks that were not cancelled, and its error branch mirrors
                // onCancelled's code 1. On success both shared flags are cleared.
                if (hasError(taskId)) {
                    AppUtils.logDebug("Ipvm", "ERROR task id " + taskId);
                    listener.setIntPair(listenerKey, 1);
                    Analytics.logException(new Exception("IPVM ERROR: " + getError()));
                    AppUtils.reportCrash("IPVM ERROR: " + getError());
                    outOfMemory = false;
                } else {
                    interrupted = false;
                    outOfMemory = false;

                    if (saveToDisk) {
                        listener.setStringValue(listenerKey, outputPhoto);
                    } else {
                        listener.setBitmapValue(listenerKey, result);
                    }
                }
            }

            @Override
            protected void onProgressUpdate(Float... f) {
                super.onProgressUpdate(f);
                // Forwards the latest getProgress value to the listener.
                listener.setFloatValue(listenerKey, f[0]);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();

                AppUtils.logDebug("Ipvm", "cancelled task id " + taskId + " interrupted " + interrupted
                        + " oom " + outOfMemory + " hasError " + hasError(taskId));
                AppUtils.reportCrash("Task cancelled");

                // The order of checks below sets the priority: interruption first, then out of
                // memory, then script error, then code 3 for anything else, such as a null output
                // path or an empty result.
                if (interrupted && hasError(taskId))
                    AppUtils.logError("Ipvm", "PROBLEM  ----------- INTERRUPTED and ERROR!!!!!!!!!!!!!!!!!!!!!!");

                if (interrupted) {
                    AppUtils.logDebug("Ipvm", "INTERRUPT task id " + taskId);
                    listener.setIntValue(listenerKey);
                    // interrupted is cleared only here and on success, so an interruption not
                    // consumed by either stays set for the next task.
                    interrupted = false;
                } else if (outOfMemory) {
                    AppUtils.logDebug("Ipvm", "OOM ERROR task id " + taskId);
                    listener.setIntPair(listenerKey, 2);
                } else if (hasError(taskId)) {
                    AppUtils.logDebug("Ipvm", "ERROR task id " + taskId);
                    listener.setIntPair(listenerKey, 1);
                    Analytics.logException(new Exception("IPVM ERROR: " + getError()));
                    AppUtils.reportCrash("IPVM ERROR: " + getError());
                    outOfMemory = false;
                } else {
                    AppUtils.logDebug("Ipvm", "Unknown error " + taskId);
                    listener.setIntPair(listenerKey, 3);
                }
            }

        }.execute();
    }

    /**
     * Binds the watermark image, runs ml.watermark() and blocks until it ends or reports an error.
     * Callers bind the input and result first.
     */
    private static void applyWatermark(Context c, String wmPath) {
        setDiskSrc("watermark", wmPath, 1);
        String function_name = "f = assert(loadfile('ml.lua')) f() ml.watermark()";
        AppUtils.logDebug("Ipvm", "Watermark " + function_name + " wm_path " + wmPath);

        long commonTaskId = runScript(c, function_name, new String[] {}, new String[] {}
                , 0, new int[]{}, new String[]{}, 0, new float[]{}, new String[]{}
                , 0);

        waitForTask(commonTaskId);

        AppUtils.logDebug("Ipvm", "Watermark applied");
    }

    /**
     * Clears three cached names, binds the input and output, then runs the watermark synchronously
     * on the calling thread. A non-image extension is only logged, whereas resizeAndTrim throws.
     */
    public static void applyWatermarkToFile(Context c, String input, String wmPath, String output) {
        clearSingleCache("userPhotoSrc");
        clearSingleCache("userPhotoSrcPre");
        clearSingleCache("result");
        setDiskSrc("userPhotoSrc", input, 1);
        setDiskDst("result", output, 1);

        if (!output.endsWith("bmp") && !output.endsWith("png") && !output.endsWith("jpg"))
            AppUtils.logError("Ipvm", "output_path path extension not valid to opencv!!!");

        applyWatermark(c, wmPath);
    }

    /**
     * A missing native library is logged instead of thrown.
     */
    public static void clearIpvmCache() {
        try {
            AppUtils.logDebug("Ipvm", "clear Ipvm cache!");
            clearCache();
        } catch (UnsatisfiedLinkError e) {
            AppUtils.logError("Ipvm", "UnsatisfiedLinkError Ipvm!");
        }
    }

    /**
     * If immediate deletion fails, the file is scheduled for deletion when the JVM exits.
     */
    private static void deleteCorruptedImage(String p1Src) {
        File f = new File(p1Src);
        if (!f.delete()) {
            AppUtils.logError("Ipvm", "Error deleting " + p1Src);
            AppUtils.reportCrash("Error deleting " + p1Src);
            f.deleteOnExit();
        } else {
            AppUtils.logDebug("Ipvm", "Deleted corrupted image: " + p1Src);
            AppUtils.reportCrash("Deleted corrupted image: " + p1Src);
        }
    }

    /**
     * Sets the shared interrupted flag after asking the native side to terminate; applyEffect's
     * onCancelled reads it to report an interruption. Id 0 does nothing.
     */
    public static void interruptTask(long taskId) {
        if (taskId != 0) {
            terminateTask(taskId);
            AppUtils.logDebug("Ipvm", "Interrupting task id " + taskId);
            interrupted = true;
        }
    }

    private static boolean isCropInvalid(int resize_width, int resize_height, int x, int y,
                                         int crop_width, int crop_height) {
        return !fitsInBounds(resize_width, x, crop_width) ||
                !fitsInBounds(resize_height, y, crop_height);
    }

    /**
     * The check includes the edge: size 100, x 10 and crop 90 fit, since 100 <= 100.
     */
    private static boolean fitsInBounds(int resize_width, int x, int crop_width) {
        return x + crop_width <= resize_width;
    }

    /**
     * Null is invalid, and .png and .jpg paths must also pass BaseImageUtils.isValidImage. Any
     * other extension is accepted without a check.
     */
    private static boolean isValidResource(String p1Src) {
        if (p1Src == null) {
            AppUtils.reportCrash("Error resource null");
            return false;
        }

        if (p1Src.endsWith(".png") || p1Src.endsWith(".jpg")) {
            if (!BaseImageUtils.isValidImage(p1Src))
                return false;
        }

        return true;
    }

    /**
     * Binds each resource under its name, pairing res_varnames and res_paths by index. An invalid
     * file is deleted from disk and not bound, and a null path is just skipped.
     */
    private static void loadResources(ParamList pl) {
        AppUtils.logDebug("Ipvm", "pl.res_varnames.size(): " + pl.res_varnames.size());
        for (int i = 0; i < pl.res_varnames.size(); ++i) {
            final String p2Name = (String) pl.res_varnames.get(i);
            final String p2Src = (String) pl.res_paths.get(i);
            AppUtils.logDebug("Ipvm", "pl.res_paths.get(" + i + "): " + p2Src);

            AppUtils.reportCrash("loadResource " + p2Name + " " + p2Src);
            if (!isValidResource(p2Src)) {
                if (p2Src != null)
                    deleteCorruptedImage(p2Src);
            } else {
                setDiskSrc(p2Name, p2Src, 1);
            }
        }
    }
}
