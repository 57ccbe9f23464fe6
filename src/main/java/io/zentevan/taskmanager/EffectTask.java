/*
 * Runs one image effect job. startPreview downloads the effect's resources through the
 * ResourceDownloadTask, prepares the photo through the PhotoTask, builds a ParamList from its own
 * clone of the effect, and hands it to Ipvm.applyEffect to run the Lua script into a per-task
 * result file. The public state moves from 1 to 2 (downloading) to 3 (processing), or to 4
 * (cancelled) or 6 (failed) with a resultCode. cancel, tryCancel and abort read the state to
 * decide whether a running Ipvm task must be interrupted first. Every ValueListener method
 * forwards to the callback.
 */
package io.zentevan.taskmanager;

import android.content.Context;
import android.graphics.Bitmap;

import app.image.ImageUtils;
import app.lua.ValueListener;
import app.resources2.PhotoTask;
import app.util.AppUtils;
import io.zentevan.ipvm.Ipvm;
import io.zentevan.ipvm.ParamList;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class EffectTask implements ValueListener {

    /**
     * Ids start at the clock in milliseconds modulo 10000, so at a value from 0 to 9999: a clock
     * ending in ...12345 gives 2345. Each new instance then takes the next value atomically, so
     * tasks built in this process get distinct ids, which also name their result files.
     */
    private static final AtomicInteger nextTaskId = new AtomicInteger((int) (System.currentTimeMillis() % 10000));

    private final ResourceDownloadTask downloadTask;
    protected String cpuAbi;
    // 1 new, 2 downloading, 3 processing, 4 cancelled, 5 completed, 6 failed
    public int state;
    // 2 aborted, 3 photo not created, 4 resources not downloaded
    public int resultCode;
    protected Context context;
    protected OfflineEffect effect;
    protected String effectName;
    protected final PhotoTask photoSession;
    /**
     * This is the id given to Ipvm.interruptTask and Ipvm.waitForTask when a running task is
     * stopped, and it is printed by toString.
     */
    long ipvmId;
    protected boolean finished;
    protected boolean aborted;
    protected ValueListener callback;
    private int paramIndex;
    private boolean usePhoto;
    private String inputPath;
    private String resultPath;
    protected int taskId;

    public EffectTask(Context context, OfflineEffect effect, String effectId, String effectName, boolean usePhoto,
                      int paramIndex, boolean finished, boolean aborted,
                      PhotoTask photoSession, ResourceDownloadTask downloadTask, ValueListener callback, String cpu_abi) {
        // applyToEffect and generateParams later work on this clone, not on the caller's instance.
        this.effect = effect.clone();
        this.effectName = effectName;
        this.usePhoto = usePhoto;
        // The effectId argument is kept as the input path that generateParams receives.
        this.inputPath = effectId;
        this.paramIndex = paramIndex;
        this.finished = finished;
        this.aborted = aborted;
        this.callback = callback;
        this.context = context;
        this.photoSession = photoSession;
        this.downloadTask = downloadTask;
        this.cpuAbi = cpu_abi;
        taskId = nextTaskId.getAndIncrement();
        state = 1;
        // This is fixed once per task and is null when there is no results directory. launchLua
        // passes it on as the output path.
        resultPath = createResultPath(context, taskId);
    }

    public static String getResultsDir(Context context) {
        return ImageUtils.getResultsDir(context);
    }

    /**
     * For taskId 2345 this gives "<resultsDir>/result2345.jpg".
     */
    public static String createResultPath(Context context, int taskId) {
        String filename = "result" + taskId + ".jpg";
        String resultsDir = getResultsDir(context);
        if (resultsDir != null) {
            return resultsDir + "/" + filename;
        } else {
            return null;
        }
    }

    /**
     * Only a task in state 3 has a Lua run to stop, and it is interrupted and waited for before
     * the state becomes 4. In every case the download is released and the callback gets
     * setIntValue(taskId).
     */
    public void cancel() {
        AppUtils.logDebug("EffectTask", "Cancel signal from above - processing:" + (state == 3));
        if (state == 3) {
            stopIpvmTask();
        }
        state = 4;
        downloadTask.release();
        setIntValue(taskId);
    }

    protected void stopIpvmTask() {
        Ipvm.interruptTask(ipvmId);
        Ipvm.waitForTask(ipvmId);
    }

    /**
     * The old state is saved before it is set to 6, because only a task that was processing (3)
     * needs its Ipvm task interrupted. The Ipvm cache is cleared in every case, and the callback
     * gets setIntPair(taskId, 2).
     */
    public void abort() {
        int oldstate = state;
        this.state = 6;
        this.resultCode = 2;
        if (oldstate == 3) {

            Ipvm.interruptTask(ipvmId);

            Ipvm.waitForTask(ipvmId);
        }
        Ipvm.clearIpvmCache();
        this.aborted = true;
        this.finished = true;
        setIntPair(taskId, resultCode);
    }

    /**
     * @return true if we actually started processing. False otherwise.
     */
    public boolean startPreview() {
        AppUtils.logDebug("EffectTask", "Started preview!");
        // A cancel that arrived before start leaves the task untouched, and nothing is downloaded.
        if (state == 4) {
            AppUtils.logDebug("EffectTask", "Cancelled at start");
            return false;
        }
        state = 2;
        if (shouldDownloadResources()) {
            ResourceDownloadTask.DownloadResult result = downloadTask.execute();
            // A failed download and a cancelled one both set resultCode 4. Only a failed one sets
            // state 6; a cancelled one sets state 4.
            if (result == ResourceDownloadTask.DownloadResult.FAIL) {
                AppUtils.logError("EffectTask", "Error downloading resources!");
                state = 6;
                resultCode = 4;
                return false;
            } else if (result == ResourceDownloadTask.DownloadResult.CANCEL) {
                AppUtils.logError("EffectTask", "Error downloading resources!");
                state = 4;
                resultCode = 4;
                return false;
            }
        }
        if (shouldCreatePhoto()) {
            if (!photoSession.prepare()) {
                AppUtils.logError("EffectTask", "Error creating photo!");
                state = 6;
                resultCode = 3;
                return false;
            }
        }
        photoSession.applyToEffect(effect);
        ParamList params = effect.generateParams(effectName, usePhoto, inputPath, photoSession.getPreviewSize(), paramIndex);
        AppUtils.logDebug("EffectTask", "New task launched");
        // tryCancel or cancel from another thread can set state 4 during the download or photo
        // steps. This check stops the task just before the Lua launch.
        if (state == 4) {
            AppUtils.logDebug("EffectTask", "Cancelled before starting LUA");
            return false;
        }
        // Once the state is 3, cancel interrupts the Ipvm task, and tryCancel refuses to cancel.
        state = 3;

        launchLua(params);

        return true;
    }

    protected void launchLua(ParamList params) {
        // The last argument is false only when cpuAbi equals "x86". cpuAbi must be non-null.
        // finished and aborted come from the constructor, or from abort.
        Ipvm.applyEffect(context, taskId, effect.script_lua, finished, aborted,
                resultPath, params, callback, true, !cpuAbi.equals("x86"));
    }

    /**
     * Unlike cancel, this neither releases the download nor touches Ipvm. During state 2 it only
     * marks the task, and startPreview then stops at its second state check.
     */
    public void tryCancel() {
        if (state == 3) {
            AppUtils.logDebug("EffectTask", "CONCURRENT_TASK sorry, " + taskId + " can't be cancelled yet");
        } else {
            state = 4;
            setIntValue(taskId);
        }
    }

    /**
     * Runs the whole abort sequence, so the task ends in state 6 with finished and aborted set and
     * resultCode 2.
     */
    public void start() {
        abort();
        resultCode = 2;
    }

    /**
     * Deletes the whole shared results directory, including the result files of every task.
     */
    protected static void clearResults(Context context) {
        ImageUtils.deleteFolder(getResultsDir(context));
    }

    @Override
    public void setFloatValue(int effectId, float value) {
        callback.setFloatValue(effectId, value);
    }

    @Override
    public void setStringValue(int effectId, String value) {
        callback.setStringValue(effectId, value);
    }

    @Override
    public void setBitmapValue(int effectId, Bitmap value) {
        callback.setBitmapValue(effectId, value);
    }

    @Override
    public void setLongValue(int effectId, long value) {
        callback.setLongValue(effectId, value);
    }

    @Override
    public void setIntValue(int effectId) {
        callback.setIntValue(effectId);
    }

    @Override
    public void setIntPair(int effectId, int value) {
        callback.setIntPair(effectId, value);
    }

    /**
     * These hooks are protected and can be overridden to skip a step. The base versions make
     * startPreview always download and always prepare the photo.
     */
    protected boolean shouldDownloadResources() {
        return true;
    }

    protected boolean shouldCreatePhoto() {
        return true;
    }

    public Map getParamsValues() {
        return effect.getParamsValues();
    }

    public boolean isCompleted() {
        return state == 5;
    }

    /**
     * A task counts as running both while downloading and while processing.
     */
    public boolean isRunning() {
        return state == 2 || state == 3;
    }

    @Override
    public String toString() {
        // Prints taskId-ipvmId-state, for example "2345-0-3".
        return taskId + "-" + ipvmId + "-" + state;
    }

}
