/*
 * Holds the settings for one effect (source image, mask, quality, result size, preview mode and
 * grid) and turns them into TaskExecutor jobs kept in a copy-on-write list. When an OfflineEffect
 * is set, startProcessing checks the inputs, builds a PhotoTask and a ResourceDownloader, cancels
 * the queued tasks, appends a new one and starts a worker thread. That thread runs
 * executeNextTask, which runs the newest task and aborts the older ones. With no OfflineEffect
 * set, startProcessing instead runs an OnlineEffectApi on its own thread, whose callbacks report
 * through setProgress and onFinished with task id -1. As the TaskListener, the class removes each
 * finished, cancelled or failed task by id, updates the invalidation flags and posts results to
 * the ResultListener on the main looper. Parceling keeps only the settings and the two maps, so
 * setContext and setEffect must be called again afterwards.
 */
package com.zalrotix;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Debug;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.WorkerThread;

import com.obvotra.components.images.ExifUtils;
import com.obvotra.components.listeners.ProgressListener;
import com.obvotra.components.utils.Config;
import com.obvotra.components.utils.ImageSaver;
import com.obvotra.components.utils.MaskManager;
import com.obvotra.components.utils.Utils;

import io.zentevan.ipvm.Ipvm;
import io.zentevan.ipvm.LuaDownloader;
import io.zentevan.ipvm.ResultListener;
import io.zentevan.ipvm.TaskListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This is the manager for processing tasks.
 * Every time the app has an effect task it should create a TaskManager.
 * This way multiple tasks can be given to the TaskManager, which runs them in a queue.
 * Only the most recent task is executed by the TaskManager, the others are discarded.
 */
public class EffectTaskManager implements Parcelable, TaskListener {

    /**
     * The effect
     */
    OfflineEffect oe;
    /**
     * Effect ID for the current external effect
     */
    String effectId;
    /**
     * Effect Name for the current external effect
     */
    String effectName;
    /**
     * Thumbnails of the effect
     */
    String thumbMd;
    String thumbLg;
    /**
     * Group of the effect
     */
    String area;
    /**
     * The application context
     */
    Context appcontext;
    /**
     * Set by the online saver's onImageFile callback and reset to null at the start of each online
     * run; used by isCurrentTaskActive and passed to onFinished when the online run completes.
     */
    private String onlineImagePath;
    /**
     * Filled by the online saver's onImageUrl callback and returned by getOnlineImageUrl.
     */
    private String onlineImageUrl;
    /**
     * Callback for completed tasks
     */
    ResultListener callback;
    /**
     * Path to bitmap used as input
     */
    String sourceImagePath;
    /**
     * Pivot coordinates passed to PhotoTask, defaulting to 0.5 on both axes.
     */
    float pivotX;
    float pivotY;
    /**
     * Index and path of the image mask
     */
    int maskIndex;
    /**
     * An empty path goes with maskIndex -1, and hasMask reads only the index.
     */
    String maskPath;
    /**
     * Preview quality of the source image
     */
    boolean previewFull;
    /**
     * Result size of the output image
     */
    String quality;
    /**
     * Defaults to 700 and changes only through applyResultSize, which marks the source invalid and
     * refreshes resources when the value actually differs.
     */
    private int resultSize;
    /**
     * Size of the grid used in the FX
     */
    int gridSize;
    /**
     * Added to the grid estimate; onError raises it by one after error code 2, or after code 1
     * when resultSize is above 2000.
     */
    private int gridBias;
    /**
     * Resource maps
     */
    Map<String, String> resources;
    /**
     * Size of the preview
     */
    private int previewWidth, previewHeight;
    /**
     * Resources need to be reloaded by the next task
     */
    boolean resourcesInvalid;
    /**
     * Source image needs to be reprocessed by the next task
     */
    boolean sourceInvalid;
    /**
     * Effect is processed online
     */
    private boolean online;
    /**
     * Set to true by both enableOnline and disableOnline and read by isStopped.
     */
    private boolean stopped;
    /**
     * Output result image path
     */
    private String outputImagePath;
    /**
     * Result params
     */
    Map<String, String> params;
    /**
     * Task list
     */
    List<TaskExecutor> tasks;
    boolean initialized = false;
    /**
     * The task last chosen by executeNextTask; it stays set after that task leaves the list, and
     * it is null before the first run and after unparceling.
     */
    private TaskExecutor currentTask;

    /**
     * Creates a new effect task manager
     *
     * @param appcontext Android application context
     * @param callback   Analysis callback to update the UI
     * @param id         identifier of the effect
     * @param name       name of the effect
     * @param md_thumb   thumbnail of the effect
     * @param lg_thumb   thumbnail of the effect
     */
    public EffectTaskManager(Context appcontext, ResultListener callback, String id, String name,
                             String md_thumb, String lg_thumb, String area) {
        this.effectId = id;
        this.effectName = name;
        this.thumbMd = md_thumb;
        this.thumbLg = lg_thumb;
        this.area = area;
        Utils.logDebug("EffectTaskManager", "set appcontext " + appcontext);
        // Keeps the application context rather than the caller's; a null appcontext throws a
        // NullPointerException here, after the log line has already run.
        this.appcontext = appcontext.getApplicationContext();
        this.callback = callback;
        initialized = false;
        // The effect stays null until setEffect, so startProcessing takes the online path until
        // then.
        initDefaults();
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so any field added or moved
     * must change both methods together. Context, callback, effect and current task come back
     * null.
     */
    protected EffectTaskManager(Parcel in) {
        Utils.logDebug("EffectTaskManager", "parcel in");
        effectId = in.readString();
        effectName = in.readString();
        thumbMd = in.readString();
        thumbLg = in.readString();
        area = in.readString();
        sourceImagePath = in.readString();
        pivotX = in.readFloat();
        pivotY = in.readFloat();
        maskIndex = in.readInt();
        maskPath = in.readString();
        previewFull = in.readByte() != 0;
        quality = in.readString();
        resultSize = in.readInt();
        gridSize = in.readInt();
        gridBias = in.readInt();
        previewWidth = in.readInt();
        previewHeight = in.readInt();
        resourcesInvalid = in.readByte() != 0;
        sourceInvalid = in.readByte() != 0;
        online = in.readByte() != 0;
        stopped = in.readByte() != 0;
        outputImagePath = in.readString();

        // Each map arrives as a count followed by key and value pairs; a map written as null
        // arrives as an empty map because the writer put a count of 0.
        int size_params = in.readInt();
        params = new HashMap<>();
        for (int i = 0; i < size_params; i++) {
            String key = in.readString();
            String val = in.readString();
            params.put(key, val);
        }

        int size_res = in.readInt();
        resources = new HashMap<>();
        for (int i = 0; i < size_res; i++) {
            String key = in.readString();
            String val = in.readString();
            resources.put(key, val);
        }

        // Tasks are not parceled, so a restored manager starts with an empty queue.
        tasks = new CopyOnWriteArrayList<>();
    }

    /**
     * Warning: can return NULL. Use with care.
     */
    public TaskExecutor getCurrentTask() {
        return currentTask;
    }

    /**
     * Returns true if the current task is completed successfully.
     */
    public boolean isCurrentTaskDone() {
        TaskExecutor currentTask = getCurrentTask();
        // Returns false when no task has been chosen yet.
        return currentTask != null ? currentTask.isDone() : false;
    }

    /**
     * Returns true if the current online task is completed successfully.
     */
    public boolean isCurrentTaskActive() {
        TaskExecutor currentTask = getCurrentTask();
        // When online is true, the answer comes from the current task's hasResult; when it is
        // false, it is true once the online saver has set onlineImagePath.
        return online ? (currentTask != null ? currentTask.hasResult() : false) : onlineImagePath != null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(effectId);
        dest.writeString(effectName);
        dest.writeString(thumbMd);
        dest.writeString(thumbLg);
        dest.writeString(area);
        dest.writeString(sourceImagePath);
        dest.writeFloat(pivotX);
        dest.writeFloat(pivotY);
        dest.writeInt(maskIndex);
        dest.writeString(maskPath);
        dest.writeByte((byte) (previewFull ? 1 : 0));
        dest.writeString(quality);
        dest.writeInt(resultSize);
        dest.writeInt(gridSize);
        dest.writeInt(gridBias);
        dest.writeInt(previewWidth);
        dest.writeInt(previewHeight);
        dest.writeByte((byte) (resourcesInvalid ? 1 : 0));
        dest.writeByte((byte) (sourceInvalid ? 1 : 0));
        dest.writeByte((byte) (online ? 1 : 0));
        dest.writeByte((byte) (stopped ? 1 : 0));
        dest.writeString(outputImagePath);

        // A null map is written as a count of 0 with no entries, which keeps the reader's loop in
        // step.
        dest.writeInt(params == null ? 0 : params.size());
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
        dest.writeInt(resources == null ? 0 : resources.size());
        if (resources != null) {
            for (Map.Entry<String, String> entry : resources.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
        Utils.logDebug("EffectTaskManager", "parcel out");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild the manager through the Parcel constructor.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<EffectTaskManager> CREATOR = new Parcelable.Creator<EffectTaskManager>() {
        public EffectTaskManager createFromParcel(Parcel in) {
            return new EffectTaskManager(in);
        }

        public EffectTaskManager[] newArray(int size) {
            return new EffectTaskManager[size];
        }
    };

    /**
     * Initializes fields with default values
     */
    private void initDefaults() {
        // The "md" quality and size 700 match setQuality's mapping, so a later setQuality("md")
        // leaves the size unchanged and invalidates nothing.
        quality = "md";
        previewFull = true;
        resultSize = 700;
        gridSize = 1;
        gridBias = 0;
        previewWidth = 500;
        previewHeight = 500;
        online = true;
        stopped = false;
        // Both flags start true so the first task processes the source and loads resources.
        sourceInvalid = true;
        resourcesInvalid = true;
        sourceImagePath = "";
        maskPath = "";
        // -1 is the value that means no mask for hasMask and setMaskIndex.
        maskIndex = -1;
        tasks = new CopyOnWriteArrayList<>();
        params = new HashMap<>();
        outputImagePath = "";
        pivotX = 0.5f;
        pivotY = 0.5f;
    }

    /**
     * Sets the size of the preview view to match the preview size needed
     *
     * @param preview_view_width
     * @param preview_view_height
     */
    public void setPreviewSize(int preview_view_width, int preview_view_height) {
        // If either dimension is zero, both fall back to 500x500, the same as the defaults;
        // negative values are not checked.
        if (preview_view_width == 0 || preview_view_height == 0) {
            Utils.logError("EffectTaskManager", "preview view error!");
            preview_view_width = 500;
            preview_view_height = 500;
        }

        this.previewWidth = preview_view_width;
        this.previewHeight = preview_view_height;
    }

    /**
     * Sets the source image used as input for the FX
     *
     * @param photo_path path to image file
     */
    public void setSourceImage(String photo_path) {
        this.sourceImagePath = photo_path;
        sourceInvalid = true;
        // area must be non-null. Only the "custom" area looks up a mask for the photo; other areas
        // always clear the mask.
        if (area.equals("custom")) {
            maskIndex = findMaskIndex(photo_path);
        } else {
            maskIndex = -1;
        }
        // Index -1 clears the mask path; any other index loads that mask file's path. Both ways
        // mark the source invalid.
        setMaskIndex(maskIndex);
    }

    public int findMaskIndex(String selected_photo) {
        MaskManager.Mask mask = MaskManager.getInstance(appcontext).findMask(selected_photo);
        Utils.logInfo("EffectTaskManager", "mask: " + mask);
        // Returns -1 when MaskManager finds no mask for the photo path.
        return mask != null ? mask.index : -1;
    }

    public void setMaskPath(String mask_path) {
        this.maskPath = mask_path;
        sourceInvalid = true;
    }

    public void setMaskIndex(int mask_index) {
        if (mask_index == -1) {
            clearMask();
        } else {
            this.maskIndex = mask_index;
            // Resolves the index to an absolute file path through MaskManager; setMaskPath then
            // marks the source invalid.
            String new_mask = MaskManager.getInstance(appcontext).getMaskFile(mask_index).getAbsolutePath();
            setMaskPath(new_mask);
        }
    }

    /**
     * Clears the current source image
     */
    public void clearSourceImage() {
        // An empty path makes hasSourceImage report false, and setSourceImage also clears the
        // mask.
        setSourceImage("");
    }

    public void clearMask() {
        maskIndex = -1;
        setMaskPath("");
    }

    /**
     * Sets the current quality of the output image
     *
     * @param quality quality of the output image
     */
    public void setQuality(String quality) {
        // quality must be non-null. For example, "ld" maps to 1024, and if the size was 700
        // applyResultSize invalidates the source and refreshes resources.
        this.quality = quality;

        // A quality other than "md", "ld" or "xld", such as "cd", maps to a size of 0.
        int new_result_size = 0;
        if (quality.equals("md"))
            new_result_size = 700;
        else if (quality.equals("ld"))
            new_result_size = 1024;
        else if (quality.equals("xld"))
            new_result_size = 1920;

        this.applyResultSize(new_result_size);
    }

    /**
     * Sets the size of the output image
     *
     * @param result_size size of the output image
     */
    public void setCdResultSize(int result_size) {
        // setQuality("cd") applies size 0 first, and then the requested size is applied. Going
        // from 700 to 1500 therefore passes through 0, which triggers two refreshes.
        setQuality("cd");
        applyResultSize(result_size);
    }

    /**
     * An equal size leaves both the flags and the resources untouched.
     */
    private void applyResultSize(int result_size) {
        if (resultSize != result_size) {
            resultSize = result_size;
            sourceInvalid = true;
            refreshResources(false);
        }
    }

    /**
     * Refresh resources, given the effect quality, area and the size
     */
    private void refreshResources(boolean force_full) {
        // Does nothing while no effect is set.
        if (oe != null) {
            // force_full overrides previewFull when the size name is chosen.
            String sizeName = oe.getSizeName(quality, area, force_full || previewFull, resultSize);
            Map<String, String> new_resources = oe.getResourcesBySizeName(sizeName);
            if (new_resources == null)
                throw new IllegalArgumentException("resources null!!! q " + quality + " a " + area + " p " + (force_full || previewFull) + " s " + resultSize);
            // The maps are compared by reference, so a different map instance marks resources
            // invalid even if its contents are equal.
            if (resources != new_resources) {
                resources = new_resources;
                resourcesInvalid = true;
            }
        }
    }

    /**
     * Checks for the effect compatibility.
     * <p/>
     * If effect needs a newer CV or LUA version to work, and if the current ones are not sufficient,
     * the same must be upgraded
     */
    public void prepareEffect() {
        /**
         * now we check for effect compatibility
         */
        int cv_needed = Utils.parseInt(oe.cv_ver, 1);
        // The effect is compatible with CV when the version it needs is at or below
        // Config.cvVersion; oe must be non-null above this line.
        boolean cv_compat = cv_needed <= Config.cvVersion;
        Utils.logDebug("EffectTaskManager", "cv needed " + cv_needed + " current " + Config.cvVersion);

        int lua_needed = Utils.parseInt(oe.lua_ver, 1);

        if (appcontext == null) {
            Utils.logDebug("EffectTaskManager", "app context null");
        } else {
            // In Lua debug mode compatibility is assumed; otherwise the result of
            // LuaDownloader.download decides it.
            boolean lua_compat = Config.debugLua || LuaDownloader.download(appcontext, lua_needed);

            /** Lua compatibility **/
            String lua_current_ver = "" + LuaDownloader.getCurrentVersion(appcontext);
            if (Config.debugLua) {
                lua_current_ver = LuaDownloader.getDebugVersion(appcontext) + "-debug";
                // A debug version of 0 triggers a compile of the debug script.
                if (LuaDownloader.getDebugVersion(appcontext) == 0) {
                    LuaDownloader.compileDebug(appcontext);
                }
            }

            Utils.logDebug("EffectTaskManager", "lua needed " + lua_needed + " current " + lua_current_ver);

            boolean compatible = cv_compat && lua_compat;
            // Reports through onError with task id 0. Code 6 is used when CV is incompatible,
            // including when both fail, and code 5 when only Lua fails; onError retries the Lua
            // download for code 5. Execution then continues to the resource checks.
            if (!compatible) {
                Utils.logError("EffectTaskManager", "incompatible effect cv " + cv_compat + " lua " + lua_compat);
                if (!cv_compat) {
                    onError(0, 6);
                } else {
                    onError(0, 5);
                }
            }

            /** make sure all the resources are valid */
            if (oe.resources.size() > 0) {
                boolean complete = ResourceDownloader.downloadResources(oe.effect_folder, oe.resources);
                if (!complete) {
                    Utils.logError("EffectTaskManager", "failed to download resources");
                    return;
                }
            }

            // Then selects and downloads the resources for the current quality, area, preview mode
            // and size. This sets resources directly, without setting resourcesInvalid as
            // refreshResources does, and a failure here is only logged.
            String res_size = oe.getSizeName(quality, area, previewFull, resultSize);
            Utils.logError("EffectTaskManager", "resource size " + res_size);

            resources = oe.getResourcesBySizeName(res_size);

            Utils.logError("EffectTaskManager", "resources " + resources);
            if (resources.size() > 0 && oe != null) {
                boolean complete = ResourceDownloader.downloadResources(oe.effect_folder, resources);
                if (!complete) {
                    Utils.logError("EffectTaskManager", "failed to download resources");
                }
            }
        }
    }

    /**
     * Executes the next task in the list (if any)
     */
    public void executeNextTask() {
        // The newest task, which is last in the list, is the one run; when there is more than one,
        // all the earlier tasks are aborted.
        if (tasks.size() > 0) {
            final TaskExecutor task;
            if (tasks.size() == 1)
                task = tasks.get(0);
            else {
                int index = tasks.size() - 1;
                if (index < 0 || index > tasks.size() - 1) {
                    Utils.logError("EffectTaskManager", "TASK to execute not found!");
                    return;
                } else {
                    task = tasks.get(index);
                    cancelOtherTasks();
                }
            }
            // Recorded before execution so onTaskCreated can match the library's task id to it.
            currentTask = task;

            Utils.logDebug("EffectTaskManager", "TASK_CONCURRENCY Executing task " + task);
            Utils.logDebug("EffectTaskManager", "Task list size " + tasks.size());
            try {
                // Pauses the worker for one second before running the task. During the pause a
                // newer startProcessing call can cancel this task and queue another one.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // A false result is routed by status: 6 goes to onError with the task's errorCode, and
            // 4 goes to onCancel. These are the values those handlers assign. Any other failing
            // status is only logged, and successful results arrive later through the listener
            // callbacks.
            boolean ok = task.execute();
            if (!ok) {
                Utils.logError("EffectTaskManager", "Error executing task " + task.id + " status " + task.status + " errorcode " + task.errorCode);
                if (task.status == 6) {
                    onError(task.id, task.errorCode);
                } else if (task.status == 4) {
                    onCancel(task.id);
                }
            }
        } else {
            Utils.logDebug("EffectTaskManager", "no new task to execute!");
        }
    }

    private void runOnMainThread(Runnable r) {
        // When the context has been removed by removeContext, the runnable is dropped, so the UI
        // gets no callbacks while detached.
        if (appcontext != null) {
            Handler mainHandler = new Handler(appcontext.getMainLooper());
            mainHandler.post(r);
        }
    }

    /**
     * Starts processing the task
     */
    public void startProcessing() {
        // Without an effect, the image is processed online through OnlineEffectApi on its own
        // thread.
        if (oe == null) {

            ProgressListener onProgressUpdate = new ProgressListener() {
                @Override
                public void onFinish() {
                    Utils.logDebug("EffectTaskManager", "online_image_final: " + onlineImagePath);
                    // Passes the saved file path, which may still be null, to the String overload
                    // with task id -1.
                    onFinished(-1, onlineImagePath);
                }

                @Override
                public void onProgressUpdate(float progress, boolean fromPost) {
                    Utils.logDebug("onProgressUpdate", "progress: " + progress + ", fromPost: " + fromPost);
                    // Upload progress p is scaled to 0.3 × p / 100, so post 50 becomes 0.15. Other
                    // progress is forwarded only above 30, as p / 100, so 45 becomes 0.45 and 20
                    // is dropped.
                    if (fromPost) {
                        setProgress((0.3f * progress) / 100);
                    } else if (progress > 30) {
                        setProgress(progress / 100);
                    }
                }

                @Override
                public void setProgressMax(int progressMax) {
                    Utils.logDebug("setProgressMax", "progress: " + progressMax);
                }
            };

            ImageSaver.OnSetDoneActivityArgs sendImageCallback = new ImageSaver.OnSetDoneActivityArgs() {
                @Override
                public void onImageUrl(String url) {
                    onlineImageUrl = url;
                    Utils.logDebug("EffectTaskManager", "online image_url: " + onlineImageUrl);
                }

                @Override
                public void onCachePath(String url) {

                }

                @Override
                public void onCacheFilename(String originalUrl) {
                }

                @Override
                public void onSavedTemp(boolean success) {
                }

                @Override
                public void onImageFile(File file) {
                    onlineImagePath = file.getPath();
                }
            };

            // Cleared before the thread starts so isCurrentTaskActive cannot see a path from an
            // earlier run.
            onlineImagePath = null;

            // Online failures are reported with task id 0 and error codes 7 and 8.
            final Runnable error = new Runnable() {
                @Override
                public void run() {
                    onError(0, 7);
                }
            };

            Runnable error_imageNotFound = new Runnable() {
                @Override
                public void run() {
                    onError(0, 8);
                }
            };

            OnlineEffectApi api = new OnlineEffectApi(appcontext, ApiClient.getInstance(appcontext), "ZalroTix", onProgressUpdate, sendImageCallback, error, error_imageNotFound);
            new Thread(api.createRunnable(error)).start();
        }

        // With no effect set, this check always returns, so the online branch above never also
        // queues a local task. Otherwise it needs a context and an existing source file, and for
        // "custom" also a mask index and mask file.
        if (oe == null || appcontext == null || !hasSourceImage() || !hasSourceFile() || (area.equals("custom") && (!hasMask() || !hasMaskFile()))) {
            Utils.logError("EffectTaskManager", "ERROR adding task!!! oe " + oe + " appcontext " + appcontext + " " +
                    "area " + area + " photo selected? " + hasSourceImage() + " mask selected " + hasMask());
            return;
        }

        // A full preview uses the estimated grid; otherwise the grid is 1.
        if (previewFull)
            gridSize = estimateGridSize();
        else
            gridSize = 1;
        Utils.logDebug("EffectTaskManager", "Grid size " + gridSize);

        /** source image **/
        File source_image = new File(sourceImagePath);
        // A vanished source file clears the path so hasSourceImage reports false on the next call.
        if (!source_image.exists()) {
            Utils.logError("EffectTaskManager", "source image doesn't exist " + sourceImagePath);
            sourceImagePath = "";
            return;
        }

        /** mask **/
        if (area.equals("custom")) {
            File mask_image = new File(maskPath);
            // A vanished mask file clears both the index and the path, so hasMask becomes false.
            if (!mask_image.exists()) {
                Utils.logError("EffectTaskManager", "mask image doesn't exist " + sourceImagePath);
                maskIndex = -1;
                maskPath = "";
                return;
            }
        }

        Utils.logDebug("EffectTaskManager", "add effect appcontext " + appcontext);

        /** create both tasks **/
        Utils.logDebug("EffectTaskManager", "source " + sourceImagePath + " mask? " + hasMask() + " " + maskPath + " preview " + previewFull);
        // The PhotoTask captures the current settings; later setter calls do not affect it.
        PhotoTask pr = new PhotoTask(appcontext, sourceImagePath, maskPath, hasMask(), previewFull, resultSize, quality, area, previewWidth, previewHeight, pivotX, pivotY);

        // Refreshes before building the downloader so it receives the map for the current size and
        // resourcesInvalid reflects any change.
        refreshResources(false);

        ResourceDownloader rd = new ResourceDownloader(oe.effect_folder, oe.resources, resources);

        Utils.logDebug("EffectTaskManager", "invalidate source " + sourceInvalid + " res " + resourcesInvalid);
        // The invalidation flags are captured now; only onFinished clears them, so a failed or
        // cancelled task leaves them set for the next task.
        TaskExecutor effectTask = new TaskExecutor(appcontext, oe, area, sourceImagePath, maskPath, quality, previewFull, gridSize,
                sourceInvalid, resourcesInvalid, pr, rd, this);

        // Earlier tasks are cancelled but stay in the list until their callbacks or
        // executeNextTask remove or abort them.
        cancelAllTasks();

        tasks.add(effectTask);
        Utils.logDebug("EffectTaskManager", "TASK_CONCURRENCY Added " + effectTask + " List " + tasks);

        /** start the thread **/
        startWorkerThread();


    }

    /**
     * Starts a worker thread that executes the next task.
     */
    public void startWorkerThread() {
        // Each call starts a new thread, so workers can overlap. The copy-on-write list lets them
        // read it while another thread appends or removes tasks.
        Thread workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                executeNextTask();
            }
        });
        workerThread.start();
    }

    /**
     * Estimated the grid size using a simple heuristics
     *
     * @return heuristics used for the size of the grid
     */
    private int estimateGridSize() {
        // Integer division by 2001 adds a grid step per 2001 pixels. For example, 1920 gives 0 + 1
        // = 1, plus gridBias, and 4000 gives 1 + 1 = 2, plus gridBias.
        int gridsize = resultSize / 2001 + 1 + gridBias;
        Utils.logDebug("EffectTaskManager", "simple estimated grid to " + gridsize);
        return gridsize;
    }

    /**
     * Cancels all the currently running tasks, instructing them to stop execution ASAP
     */
    private void cancelAllTasks() {
        Utils.logDebug("EffectTaskManager", "cancel all tasks in " + tasks);
        // Cancels each task without removing it, unlike clearAllTasks, which aborts every task and
        // empties the list.
        for (int i = 0; i < tasks.size(); i++) {
            TaskExecutor et = tasks.get(i);
            et.cancel();
        }
    }

    /**
     * Aborts all the tasks and clears the task list
     */
    private void clearAllTasks() {
        Utils.logDebug("EffectTaskManager", "cancel all tasks in " + tasks);
        for (int i = 0; i < tasks.size(); i++) {
            TaskExecutor et = tasks.get(i);
            et.abort();
        }
        tasks.clear();
    }

    /**
     * Cancels every task except the last one in the list
     */
    private void cancelOtherTasks() {
        // Stops one short of the end so the newest task keeps running.
        for (int i = 0; i < tasks.size() - 1; i++) {
            TaskExecutor et = tasks.get(i);
            Utils.logDebug("EffectTaskManager", "TASK_CONCURRENCY cancel task " + et.id + " status " + et.status);
            et.abort();
        }
    }

    /**
     * Updates the preview default according to the current quality and result size
     */
    public void updatePreviewDefault() {
        // "md" selects full preview and "ld" or "xld" turns it off. "cd" gives full preview only
        // up to a size of 700, and any other quality leaves it unchanged. Unlike setPreviewFull,
        // this does not mark the source invalid.
        if (quality.equals("md"))
            previewFull = true;
        else if (!quality.equals("ld") && !quality.equals("xld")) {
            if (quality.equals("cd")) {
                if (resultSize <= 700)
                    previewFull = true;
                else
                    previewFull = false;
            }
        } else {
            previewFull = false;
        }
        Utils.logDebug("EffectTaskManager", "set default preview: preview_full " + previewFull);
    }

    public boolean hasSourceImage() {
        return sourceImagePath != null && !sourceImagePath.equals("");
    }

    public boolean hasMask() {
        // Looks only at the index, not at whether maskPath is set or the file exists.
        return maskIndex != -1;
    }

    public String getOutputImagePath() {
        return outputImagePath;
    }

    public String getOnlineImageUrl() {
        return onlineImageUrl;
    }

    public void enableOnline() {
        stopped = true;
        online = true;
    }

    public void disableOnline() {
        stopped = true;
        online = false;
    }

    public boolean isStopped() {
        return stopped;
    }

    public boolean isOnline() {
        return online;
    }

    public int getResultSize() {
        return resultSize;
    }

    public void setPreviewFull(boolean new_preview_full) {
        // Marks the source invalid but does not refresh resources; startProcessing refreshes them
        // before the next task.
        this.previewFull = new_preview_full;
        sourceInvalid = true;
    }

    public void reset() {
    }

    /**
     * Release task resources from memory
     */
    @WorkerThread
    public void releaseTasks() {
        // Aborts and removes every task, then releases the native Ipvm state; it is marked to run
        // off the main thread.
        clearAllTasks();
        Ipvm.release();
    }

    public void checkMemoryLimit(int task_id) {
        // 1 × 1024 × 1024 × 1024 = 1,073,741,824 bytes of native heap. This check runs on every
        // progress update.
        long limit = 1 * 1024 * 1024 * 1024L;
        if (Debug.getNativeHeapAllocatedSize() > limit) {
            Utils.logError("EffectTaskManager", "Memory hard limit " + limit);

            // Over the limit, the task leaves the list at once and is force-stopped on a separate
            // thread unless it already has error status 6.
            final TaskExecutor task = removeTaskById(task_id);
            if (task != null) {
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (task.status != 6)
                            task.forceStop();
                    }
                });
                t.start();
            }
        }
    }

    public boolean hasSourceFile() {
        // Exists for an existing file path; sourceImagePath must be non-null.
        File source_image = new File(sourceImagePath);
        return source_image.exists();
    }

    public boolean hasMaskFile() {
        File mask_image = new File(maskPath);
        return mask_image.exists();
    }

    public void setEffect(OfflineEffect new_oe) {
        oe = new_oe;
        if (oe != null) {
            // Resolves the folder from appcontext and effectId. After unparceling, appcontext
            // stays null until setContext is called, and that null would be passed here.
            oe.effect_folder = OfflineEffect.getEffectFolder(appcontext, effectId);
        }
    }

    public void removeContext() {
        Utils.logDebug("EffectTaskManager", "remove appcontext");
        // While detached, runOnMainThread drops every UI callback and prepareEffect skips its
        // checks.
        appcontext = null;
        callback = null;
    }

    public void setContext(Context context, ResultListener new_callback) {
        Utils.logDebug("EffectTaskManager", "set new appcontext " + context);
        // Stores the given context as it is, unlike the constructor, which takes the application
        // context.
        appcontext = context;
        callback = new_callback;
    }

    @Override
    public void onTaskCreated(int taskId, long libTaskId) {
        Utils.logDebug("EffectTaskManager", "task created " + taskId + " ipvm_task_id " + libTaskId + " current task " + currentTask);
        // currentTask must be set; the library task id is recorded only when the callback is for
        // the current task.
        if (taskId == currentTask.id)
            currentTask.ipvmTaskId = libTaskId;
    }

    public void setProgress(final float progress) {
        // Online progress uses task id -1, which also goes through checkMemoryLimit.
        onProgressUpdate(-1, progress);
    }

    @Override
    public void onProgressUpdate(int taskId, final float progress) {
        Utils.logDebug("EffectTaskManager", "progress update " + taskId + " prog " + progress);
        checkMemoryLimit(taskId);

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onProgressUpdate(progress);
                else
                    Utils.logDebug("EffectTaskManager", "onProgressUpdate callback activity null");
            }
        });
    }

    @Override
    public void onCancel(int taskId) {
        Utils.logDebug("EffectTaskManager", "cancelled task " + taskId);
        // Removes the task and gives it status 4; the UI receives onCancel whether or not the id
        // was found.
        TaskExecutor task = removeTaskById(taskId);
        if (task != null)
            task.status = 4;

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onCancel();
                else
                    Utils.logDebug("EffectTaskManager", "onCancel callback activity null");
            }
        });
        Utils.logDebug("EffectTaskManager", "TASK_CONCURRENCY canceled task " + task);

    }

    @Override
    public void onError(int taskId, final int error_code) {
        Utils.logDebug("EffectTaskManager", "Error task " + taskId + " error code " + error_code);

        // Removes the task and gives it status 6 if it is still listed.
        TaskExecutor task = removeTaskById(taskId);
        if (task != null)
            task.status = 6;

        // For code 2, or code 1 with a size above 2000, the grid bias grows. For example, with
        // size 4000 and code 1 the bias becomes 1, so the next full-preview grid is 1 + 1 + 1 = 3.
        if (error_code != 2 && !(resultSize > 2000 && error_code == 1)) {
            // A current Lua version of 0 takes precedence over codes 3 and 4 and retries the
            // download. Code 4 deletes the effect folder and needs oe set; code 3 also invalidates
            // the source and clears the PhotoTask cache. Other codes change nothing here.
            if (error_code == 5 || LuaDownloader.getCurrentVersion(appcontext) == 0) {
                retryLuaDownload();
            } else if (error_code == 4) {
                resourcesInvalid = true;
                Utils.deleteFolder(appcontext, oe.effect_folder);
            } else if (error_code == 3) {
                retryLuaDownload();
                sourceInvalid = true;
                PhotoTask.clearCache(appcontext);
            }
        } else {
            gridBias++;
        }

        // The UI receives the error code in every branch.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onError(error_code);
                else
                    Utils.logDebug("EffectTaskManager", "onError callback activity null");
            }
        });

        Utils.logDebug("EffectTaskManager", "TASK_CONCURRENCY errgor task " + task);

    }

    private void retryLuaDownload() {
        // Captures the effect so the background thread uses the one present at call time. Without
        // an effect it asks for Lua version 1.
        final OfflineEffect effect = oe;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                int lua_needed = effect != null ? Utils.parseInt(effect.lua_ver, 1) : 1;
                boolean lua_compat = LuaDownloader.download(appcontext, lua_needed);
                String lua_current_ver = "" + LuaDownloader.getCurrentVersion(appcontext);
                // In debug mode the debug script is recompiled after the download attempt.
                if (Config.debugLua) {
                    LuaDownloader.compileDebug(appcontext);
                }

                Utils.logDebug("EffectTaskManager", "retried to download ml.lua - ok? " + lua_compat +
                        " - now current is " + lua_current_ver + " needed " + lua_needed);
            }
        });
        t.start();
    }

    @Override
    public void onFinished(int taskId, final Bitmap result) {
        Utils.logDebug("EffectTaskManager", "Finished!!!!!! task " + taskId + " bmp " + result);

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onBitmapResult(result);
            }
        });

        // Cleared even if the task id is not in the list, so the next task reuses the processed
        // source and resources.
        resourcesInvalid = false;
        sourceInvalid = false;

        TaskExecutor task = removeTaskById(taskId);
        if (task != null) {
            // Status 5 marks the task as finished; the bitmap is posted to the UI before this
            // runs.
            task.status = 5;
            Utils.logDebug("EffectTaskManager", "TASK_CONCURRENCY finished bmp task " + task);
        }
    }

    @Override
    public void onFinished(int taskId, final String output_image_path) {
        Utils.logDebug("EffectTaskManager", "Finished!!!!!! task " + taskId + " out_path " + output_image_path);

        Utils.logDebug("EffectTaskManager", "result image exif " + ExifUtils.readExif(output_image_path, !"arm64".equals("x86")));

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onFileResult(output_image_path);
            }
        });

        resourcesInvalid = false;
        sourceInvalid = false;
        // Kept so getOutputImagePath returns the latest result, including online results that
        // arrive with task id -1.
        outputImagePath = output_image_path;

        TaskExecutor task = removeTaskById(taskId);
        if (task != null) {
            // Replaces params with the finished task's map, which writeToParcel then saves.
            params = task.getParams();
            task.status = 5;
            Utils.logDebug("EffectTaskManager", "TASK_CONCURRENCY finished file task " + task);
        }
    }

    /**
     * Removes a task from the list by the given id
     *
     * @param task_id task id to be removed
     */
    private TaskExecutor removeTaskById(int task_id) {
        // Scans the whole list, so when several tasks share an id the last match wins and only
        // that one is removed. Returns null when nothing matches, and every caller checks for
        // that.
        TaskExecutor task_to_be_removed = null;
        for (TaskExecutor task : tasks) {
            if (task.id == task_id)
                task_to_be_removed = task;
        }
        if (task_to_be_removed != null) {
            tasks.remove(task_to_be_removed);
            Utils.logDebug("EffectTaskManager", "TASK_CONCURRENCY remove task " +
                    task_to_be_removed + " status " + task_to_be_removed.status);
        }
        return task_to_be_removed;
    }
}
