/*
 * Runs image-effect tasks for one effect and reports their outcome. It holds the job settings:
 * quality, grid size, source and mask paths, preview size and focus point. startTask turns these
 * into an EffectTask on a background thread and appends it to taskList. executeNextTask runs the
 * newest task and cancels the older ones. The task reports back through the ValueListener methods,
 * which remove it from the list, update the invalid flags and failure count, and forward the
 * result to the TaskCallback on the main thread. The parcel constructor restores no context,
 * callback or effect, so attachContext and setEffect must follow it before startTask.
 */
package io.zentevan.taskmanager;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Debug;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Toast;

import com.obvotra.componentsbase.images.BaseImageUtils;

import app.util.AppConfig;
import app.util.AppUtils;

import app.io.FileSaver;
import app.io.MemoryUtils;

import io.zentevan.ipvm.Ipvm;

import app.lua.MlLuaManager;
import app.lua.TaskCallback;
import app.lua.ValueListener;

import app.effects.MaskManager;

import app.resources2.DrawableRes;
import app.resources2.PhotoTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class EffectTaskManager implements ValueListener,
		Parcelable {

	/**
	 * Static lock shared by every instance; startTask holds it across cancelling the running
	 * tasks, appending the new task and starting the execution thread, so two submissions cannot
	 * interleave those three steps.
	 */
	private static final Object LOCK = new Object();

	/**
	 * Needs no instance state, so it can run before any manager is built; it only delegates to
	 * EffectTask.clearResults.
	 */
	public static void initialize(Context context) {
		EffectTask.clearResults(context);
	}

	public String effectId;
	public String effectCategory;
	public String effectSubcategory;
	public String effectVariant;
	public String area;

	/**
	 * Null after detachContext and after unparcelling until attachContext; runOnMainThread drops
	 * every post while it is null, so callbacks are lost in that window.
	 */
	protected Context context;

	public TaskCallback callback;

	public boolean initialized = false;

	public boolean released = false;

	public String cpuAbi;

	public boolean withWatermark;

	/**
	 * Set only through setEffect; initializeEffect, updateResources and startTask return early or
	 * do nothing when it is null.
	 */
	public OfflineEffect effect;

	public String sourcePath;
	public float centerX, centerY;

	/**
	 * -1 means no mask; hasMask tests exactly this value, and clearMask and setSourcePath for
	 * non-custom areas reset it to -1.
	 */
	public int maskIndex;
	public String maskPath;
	public boolean previewFull;
	public String quality;
	/**
	 * Set from the quality through setQuality; it feeds the resource size name, estimateGrid and
	 * the branch in setIntPair that counts failures.
	 */
	public int gridSize;
	public int minGrid;
	/**
	 * Added to every grid estimate; setIntPair increments it for some error codes, so each such
	 * failure raises the next estimateGrid result by one. It is never reset except by resetState.
	 */
	public int numFails;

	public int previewWidth;
	public int previewHeight;

	/**
	 * Both flags are copied into each new EffectTask by createTask; input changes set them to
	 * true, and a finished task sets them back to false.
	 */
	public boolean resultInvalid;
	public boolean sourceInvalid;

	/**
	 * setQueueMode and setSingleMode keep these two opposite; isWorkingOrPending branches on
	 * queueMode.
	 */
	public boolean queueMode;
	public boolean singleMode;

	private boolean paused;
	protected boolean executing;

	/**
	 * Raw map of String keys to String values; writeToParcel casts both to String, so other types
	 * would throw during parcelling.
	 */
	public Map resultParams;

	private String lastValidResultPath = "";
	private String watermarkedPath = "";
	/**
	 * Newest task is appended at the end; every add, remove and clear is done under taskLock.
	 */
	public List taskList;
	/**
	 * Compared by reference in updateResources; a different map object marks the result invalid
	 * even if its contents are equal.
	 */
	public Map resources;
	/**
	 * Set by executeNextTask to the task it starts and never cleared here; setLongValue
	 * dereferences it without a null check.
	 */
	public EffectTask currentTask;

	private Object taskLock = new Object();

	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding a field to one side
	 * without the other at the same position shifts every later value. The initialized, released
	 * and paused flags are not read and keep their defaults.
	 */
	public EffectTaskManager(Parcel source) {
		AppUtils.logDebug("EffectTaskManager", "parcel in");
		effectId = source.readString();
		effectCategory = source.readString();
		effectSubcategory = source.readString();
		effectVariant = source.readString();
		area = source.readString();
		sourcePath = source.readString();
		centerX = source.readFloat();
		centerY = source.readFloat();
		maskIndex = source.readInt();
		maskPath = source.readString();
		previewFull = source.readByte() != 0;
		quality = source.readString();
		gridSize = source.readInt();
		minGrid = source.readInt();
		numFails = source.readInt();
		previewWidth = source.readInt();
		previewHeight = source.readInt();
		resultInvalid = source.readByte() != 0;
		sourceInvalid = source.readByte() != 0;
		queueMode = source.readByte() != 0;
		singleMode = source.readByte() != 0;
		lastValidResultPath = source.readString();
		watermarkedPath = source.readString();
		cpuAbi = source.readString();
		withWatermark = source.readByte() != 0;
		executing = source.readByte() != 0;
		// Each map arrives as a count followed by that many key/value string pairs; a null map on
		// the write side comes back as an empty map.
		int paramsSize = source.readInt();
		resultParams = new HashMap();
		for (int i = 0; i < paramsSize; i++) {
			String param = source.readString();
			String value = source.readString();
			resultParams.put(param, value);
		}
		int resourcesSize = source.readInt();
		resources = new HashMap();
		for (int i = 0; i < resourcesSize; i++) {
			String resource = source.readString();
			String value = source.readString();
			resources.put(resource, value);
		}
		// Tasks are not parcelled, so a restored manager starts with no queued work.
		taskList = new ArrayList();
	}

	public EffectTaskManager(Context context, TaskCallback callback,
							 String effectId, String effectCategory, String effectSubcategory,
							 String variant, String area, String cpuAbi, boolean withWatermark) {
		this.effectId = effectId;
		this.effectCategory = effectCategory;
		this.effectSubcategory = effectSubcategory;
		this.effectVariant = variant;
		this.area = area;

		AppUtils.logDebug("EffectTaskManager", "set appcontext " + context);
		// Keeps the application context rather than the one passed in, so the manager does not
		// hold on to an Activity; a null context throws here.
		this.context = context.getApplicationContext();
		this.callback = callback;
		this.initialized = false;
		this.released = false;
		this.cpuAbi = cpuAbi;

		this.withWatermark = withWatermark;

		// resetState calls the overridable applyDefaults from the constructor, so a subclass
		// override runs before that subclass's own field initializers.
		resetState();
	}

	/**
	 * Defaults match setQuality's mapping: "md" gives grid 700.
	 */
	protected void applyDefaults() {
		quality = "md";
		previewFull = true;
		gridSize = 700;
	}

	private void resetState() {
		applyDefaults();
		minGrid = 1;
		numFails = 0;
		previewWidth = 500;
		previewHeight = 500;
		paused = false;
		queueMode = true;
		singleMode = false;
		sourceInvalid = true;
		resultInvalid = true;
		executing = false;
		sourcePath = "";
		maskPath = "";
		maskIndex = -1;
		taskList = new ArrayList();
		resultParams = new HashMap();
		lastValidResultPath = "";
		watermarkedPath = "";
		centerX = 0.5f;
		centerY = 0.5f;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	// state 6: task failed
	private static void startIfNotFinished(final EffectTask task) {
		if (task.state != 6)
			task.start();
	}

	/**
	 * Unlike the constructor, stores the given context as-is rather than its application context.
	 */
	public void attachContext(Context context, TaskCallback callback) {

		AppUtils.logDebug("EffectTaskManager", "set new appcontext " + context);
		this.context = context;
		this.callback = callback;
	}

	/**
	 * Resolves the effect folder from context and effectId, so context must already be set; a null
	 * effect is stored as-is.
	 */
	public void setEffect(OfflineEffect oe) {
		effect = oe;
		if (oe != null)
			oe.effect_folder = OfflineEffect.getEffectFolder(context, effectId);
	}

	protected abstract void prepareForTask();

	/**
	 * Compares the effect's required cv version with AppConfig.BUILD_NUMBER and, outside debug
	 * builds, asks MlLuaManager to ensure the required lua version. On a mismatch it reports
	 * through setIntPair with task id 0: code 6 if cv is too old, otherwise code 5, which starts a
	 * lua retry. Example: cv_ver "12" with BUILD_NUMBER 10 gives cv false and code 6.
	 * setReady(true) is called whether or not the effect is compatible.
	 */
	public void initializeEffect() {
		if (context == null) {
			AppUtils.logError("initializeEffect", "app context null");
			return;
		}
		OfflineEffect oe = effect;
		if (oe == null) {
			AppUtils.logError("initializeEffect", "oe null");
			return;
		}

		// A missing or unparsable version string counts as 1.
		int cvVer = AppUtils.parseIntOrDefault(oe.cv_ver, 1), luaVer = AppUtils
				.parseIntOrDefault(oe.lua_ver, 1);
		boolean cv = cvVer <= AppConfig.BUILD_NUMBER;
		boolean lua = true;
		if (!AppConfig.DEBUG)
			lua = MlLuaManager.ensureVersion(context, luaVer);
		boolean compatible = cv && lua;

		String currentLua = ""
				+ MlLuaManager.getCurrentVersion(context);
		// In debug builds the version check is skipped, lua is treated as present, and a debug lua
		// is downloaded when no version has been saved yet.
		if (AppConfig.DEBUG) {
			currentLua = MlLuaManager.getSavedVersion(context)
					+ "-debug";
			if (MlLuaManager.getSavedVersion(context) == 0)
				MlLuaManager
						.downloadDebugLua(context);
		}

		AppUtils.logDebug("EffectTaskManager", "cv needed " + cvVer + " current "
				+ AppConfig.BUILD_NUMBER);
		AppUtils.logDebug("EffectTaskManager", "lua needed " + luaVer + " current "
				+ currentLua);
		if (!compatible) {
			AppUtils.logError("EffectTaskManager", "incompatible effect cv " + cv
					+ " lua " + lua);
			if (!cv)
				setIntPair(0, 6);
			else
				setIntPair(0, 5);
		}

		setReady(true);
	}

	/**
	 * Picks a size name from quality, area, gridSize and whether full or previewFull is set, then
	 * looks up that size's resources; a null lookup is logged but still stored.
	 */
	public void updateResources(boolean full) {
		OfflineEffect oe = effect;
		if (oe == null) {
			return;
		}

		String size = oe.getSizeName(quality, area, full || previewFull,
				gridSize);

		Map resources = oe.getResourcesBySizeName(size);
		if (resources == null) {
			AppUtils.logError("EffectTaskManager", "Error getting resources for this quality: "
					+ quality);
		}
		if (this.resources != resources) {
			this.resources = resources;
			resultInvalid = true;
		}
	}

	// Event Listeners

	@Override
	public void setFloatValue(int taskId, float progress) {
		// Every progress report also runs checkMemoryLimit, which may pull the reporting task off
		// the list and restart it.
		AppUtils.logDebug("EffectTaskManager", "progress update " + taskId + " prog " + progress);
		checkMemoryLimit(taskId);
		runOnMainThread(() -> notifyProgress(progress));
	}

	@Override
	public void setStringValue(final int taskId, final String out_path) {

		AppUtils.logDebug("EffectTaskManager", "Finished!!!!!! task " + taskId + " out_path "
				+ out_path);

		AppUtils.logDebug("EffectTaskManager",	"Total time: " + ((System.currentTimeMillis() - startTimeMillis) / 1000.0) + "s");

		// cpuAbi must be non-null here; the flag passed is true for every ABI except "x86".
		AppUtils.logDebug("EffectTaskManager", "result image exif " + BaseImageUtils.getExifRotation(out_path, !cpuAbi.equals("x86")));

		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (callback != null)
					callback.onProgress(1f);
			}
		});

		// The copy is taken from the unmodified output before any watermark is applied.
		saveWatermarkedCopy(out_path);

		String path;

		// A watermark is added only when both previewFull and withWatermark are set; otherwise the
		// raw output path is delivered.
		if (previewFull && withWatermark)
			path = applyWatermark(out_path);
		else
			path = out_path;

		// Records the delivered path before finishing the task, so getLastValidResultPath is
		// current when the callback fires.
		ResultPathCallback resultPathCallback = new ResultPathCallback() {
			@Override
			public void onResultPath(String resultPath) {
				lastValidResultPath = resultPath;
				AppUtils.logDebug("EffectTaskManager", "lastValidResultPath: " + lastValidResultPath);
				onFileFinished(taskId, lastValidResultPath);
			}
		};
		deliverResultPath(context, path, resultPathCallback);
	}

	public void onPreStart() {
	}

	/**
	 * Set in setLongValue when the engine creates the task; setStringValue measures total time
	 * from it.
	 */
	private long startTimeMillis;

	@Override
	public void setLongValue(int taskId, long ipvmId) {
		startTimeMillis = System.currentTimeMillis();
		AppUtils.logDebug("EffectTaskManager", "task created " + taskId + " ipvm_task_id " + ipvmId + " current task " + currentTask);
		if (taskId == currentTask.taskId)
			currentTask.ipvmId = ipvmId;
	}

	@Override
	public void setBitmapValue(final int taskId, final Bitmap bitmap) {
		AppUtils.logDebug("EffectTaskManager", "Finished!!!!!! task " + taskId + " bmp " + bitmap);
		if (withWatermark) {
			String msg = "Not implemented!";
			AppUtils.logError("EffectTaskManager", msg);
		}
		resultInvalid = false;
		sourceInvalid = false;
		EffectTask t = removeTask(taskId);
		if (t != null){
			t.state = 5; // finished
			AppUtils.logDebug("EffectTaskManager", "TASK_CONCURRENCY finished bmp task " + t);
		}

		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (callback != null)
					callback.onResult(bitmap);
			}
		});
	}

	/**
	 * Same bookkeeping as the bitmap path, and also copies the finished task's parameter values
	 * into resultParams; the path is passed to the callback through onError.
	 */
	public void onFileFinished(final int taskId, final String path) {
		resultInvalid = false;
		sourceInvalid = false;
		EffectTask t = removeTask(taskId);
		if (t != null){
			resultParams = t.getParamsValues();
			t.state = 5; // finished
			AppUtils.logDebug("EffectTaskManager", "TASK_CONCURRENCY finished file task " + t);
		}
		runOnMainThread(new Runnable() {
			@Override
			public void run() {

				if (callback != null)
					callback.onError(path);
			}
		});
	}

	@Override
	public void setIntValue(int taskId) {
		AppUtils.logDebug("EffectTaskManager", "cancelled task " + taskId);

		EffectTask t = removeTask(taskId);
		if (t != null)
			t.state = 4; // canceled

		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (callback != null)
					callback.onCancel();
				else
					AppUtils.logDebug("EffectTaskManager", "onCancel callback activity null");
			}
		});

		AppUtils.logDebug("EffectTaskManager", "TASK_CONCURRENCY canceled task " + t);
	}

	@Override
	public void setIntPair(int taskId, int errorCode) {
		AppUtils.logDebug("EffectTaskManager", "Error task " + taskId + " error code "
				+ errorCode);

		EffectTask t = removeTask(taskId);
		if (t != null)
			t.state = 6; // failed

		if (errorCode == 2
				|| (gridSize > 2000 && errorCode == 1)){
			numFails++;

		} else if (errorCode == 5 || MlLuaManager.getCurrentVersion(context) == 0) {
			retryDownloadLua();

		} else if (errorCode == 4) {
			resultInvalid = true;
			if (effect != null)
				AppUtils.clearAppDirectory(context, effect.effect_folder);
			else
				AppUtils.clearAppDirectory(context, null);

		} else if (errorCode == 3) {
			retryDownloadLua();
			sourceInvalid = true;
			PhotoTask.deleteUserPhotos(context);
		}

		runOnMainThread(()->notifyError(errorCode));

		AppUtils.logDebug("EffectTaskManager", "TASK_CONCURRENCY errgor task " + t);
	}

	private void notifyError(int errorCode) {
		if (callback != null)
			callback.onStatus(errorCode);
		else
			AppUtils.logDebug("EffectTaskManager", "onError callback activity null");
	}

	private void notifyProgress(float progress) {
		if (callback != null)
			callback.onProgress(progress);
		else
			AppUtils.logDebug("EffectTaskManager", "onProgressUpdate callback activity null");
	}

	/**
	 * Runs on its own thread so the caller does not wait. effect is read when the thread runs, and
	 * a null effect makes the version parse of "" fall back to 1.
	 */
	private void retryDownloadLua() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				OfflineEffect oe = effect;
				final int luaVer = AppUtils.parseIntOrDefault(
						oe != null ? oe.lua_ver : "", 1);
				boolean ok = MlLuaManager.ensureVersion(context, luaVer);
				String currentLua = ""
						+ MlLuaManager.getCurrentVersion(context);
				if (AppConfig.DEBUG)
					MlLuaManager.downloadDebugLua(context);
				AppUtils.logDebug("EffectTaskManager", "retried to download ml.lua - ok? " + ok + " - now current is " + currentLua + " needed "
							+ luaVer);
			}
		}).start();
	}

	// Other Methods

	private EffectTask removeTask(int taskId) {
		EffectTask task = null;
		synchronized (taskLock){
			for (EffectTask t : (List<EffectTask>) taskList) {
				if (t != null && t.taskId == taskId)
					task = t;
			}
			if (task != null){
				taskList.remove(task);
				AppUtils.logDebug("EffectTaskManager", "TASK_CONCURRENCY remove task " + task + " status " + task.state);
			}
		}
		return task;
	}

	/**
	 * A new Handler on the main looper is made for each post.
	 */
	public void runOnMainThread(Runnable r) {
		if (context != null)
			(new Handler(context.getMainLooper())).post(r);
	}

	/**
	 * In queue mode only the current task counts; otherwise the subclass decides through
	 * hasPendingWork.
	 */
	public boolean isWorkingOrPending() {
		EffectTask task = getCurrentTask();
		if (queueMode) {
			return task != null && !task.isCompleted();
		} else {
			return hasPendingWork();
		}
	}

	public abstract boolean hasPendingWork();

	protected abstract void setReady(boolean value);

	public boolean hasMask() {
		return maskIndex != -1;
	}

	public boolean hasSourceImage() {
		return sourcePath != null && !sourcePath.equals("");
	}

	/**
	 * Both paths default to "", and an empty path gives false.
	 */
	public boolean maskExists() {
		return new File(maskPath).exists();
	}

	public boolean sourceExists() {
		return new File(sourcePath).exists();
	}

	/**
	 * Only currentTask is checked; queued tasks that have not started do not count.
	 */
	public boolean isWorking() {
		EffectTask task = getCurrentTask();

		if (task != null) {
			AppUtils.logDebug("isWorking", "task.isWorking = " + task.isRunning());
			return task.isRunning();
		} else {
			AppUtils.logDebug("isWorking", "task = null");
			return false;
		}
	}

	/**
	 * Scales the squared grid size in thousands by the ratio of 1024 to total RAM in MiB and by
	 * the effect's space factor, then buckets the result at 60, 150 and 300 into grids 1 to 4.
	 * Example: gridSize 1920, 4096 MiB RAM and space "1" give 1.92² × 0.25 = 0.92, which yields
	 * grid 1. Missing factors parse as 1.
	 */
	private static int estimateGridSize(Context context, OfflineEffect effect, int gridSize) {

		String os = null;
		String ot = null;
		if (effect != null) {
			os = effect.o_estimation.space;
			ot = effect.o_estimation.time;
		} else {
			os = "1f";
			ot = "1f";
		}

		float defOs = AppUtils.parseFloatOrDefault(os, 1f);
		float defOt = AppUtils.parseFloatOrDefault(ot, 1f);

		ActivityManager activityManager = (ActivityManager)
				context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		// totalMem is in bytes; this is whole-device RAM, not the per-app heap limit.
		long vmMax = memoryInfo.totalMem / (1024L * 1024L);
		//Bigger value -> more available RAM -> smaller grid needed
		//reference vmMax = 1024

		AppUtils.logDebug("EffectTaskManager", "estimating grid size os " + defOs + " ot " + defOt + " total mem " + vmMax);

		double ms = gridSize / 1000.0;
		double gs = (ms * ms) * ((1024.0) / vmMax) * defOs;
		int g;

		if (gs < 60) {
			g = 1;
		} else if (gs < 150) {
			g = 2;
		} else if (gs < 300) {
			g = 3;
		} else {
			g = 4;
		}

		AppUtils.logDebug("EffectTaskManager", "estimated grid gs " + gs);
		return g;
	}

	/**
	 * Unlike cancelAllTasks, this uses cancel rather than tryCancel, skips null entries and
	 * empties the list afterwards.
	 */
	private void cancelAndClearTasks() {
		synchronized (taskLock){
			AppUtils.logDebug("EffectTaskManager", "cancel all tasks in " + taskList);
			if (this.taskList != null) {
				for (int i = 0; i < taskList.size(); i++) {
					AppUtils.logDebug("EffectTaskManager", "cancel task i: " + i);
					EffectTask t = (EffectTask) taskList.get(i);
					if (t != null) {
						t.cancel();
					}
				}
				taskList.clear();
			}
		}
	}

	/**
	 * Calls tryCancel on each task but leaves them in the list; removal happens when each task
	 * reports back.
	 */
	public void cancelAllTasks() {
		synchronized (taskLock){
			AppUtils.logDebug("EffectTaskManager", "cancel all tasks in " + taskList);
			if (this.taskList != null) {
				for (int i = 0; i < taskList.size(); i++) {
					EffectTask t = (EffectTask) taskList.get(i);
					t.tryCancel();
				}
			}
		}
	}

	/**
	 * Cancels every task except the last, the newest, without removing them. Example: with three
	 * tasks, indices 0 and 1 are cancelled.
	 */
	private void cancelOlderTasks(){
		synchronized (taskLock){
			for (int i = 0; i < taskList.size() - 1; i++) {
				EffectTask task = (EffectTask) taskList.get(i);
				AppUtils.logDebug("EffectTaskManager", "TASK_CONCURRENCY cancel task " + task.taskId + " status " + task.state);
				task.cancel();
			}
		}
	}

	/**
	 * After this, runOnMainThread drops everything and no callback receives results until
	 * attachContext.
	 */
	public void detachContext() {
		AppUtils.logDebug("EffectTaskManager", "remove appcontext");
		context = null;
		callback = null;
	}

	public void clearResultPaths() {
		this.lastValidResultPath = "";
		this.watermarkedPath = "";
	}

	/**
	 * String.replace acts on every ".jpg" in the path, e.g. /r/a.jpg becomes /r/a_ww.jpg.
	 * watermarkedPath changes only when opening the source and starting the copy raise no
	 * exception.
	 */
	private void saveWatermarkedCopy(String out_path) {
		if (out_path != null) {
			String outw = out_path.replace(".jpg", "_ww.jpg");
			File resultFile = new File(out_path);
			try {
				FileSaver.downloadToFile(new FileInputStream(resultFile), outw);
				watermarkedPath = outw;
			} catch (FileNotFoundException | SecurityException e) {
				e.printStackTrace();
			}
		}
	}

	public String getLastValidResultPath() {
		return lastValidResultPath;
	}

	public void setLastValidResultPath(String lastValidResultPath) {
		this.lastValidResultPath = lastValidResultPath;
	}

	public String getWatermarkedPath() {
		return watermarkedPath;
	}

	/**
	 * Returns -1 when MaskManager has no mask for the image, which hasMask reads as no mask.
	 */
	public int findMaskIndex(String imagePath) {
		MaskManager.MaskEntry maskEntry = MaskManager.getInstance(context).findMaskByImage(imagePath);
		AppUtils.logDebug("EffectTaskManager", "mask: " + maskEntry);
		return maskEntry != null ? maskEntry.index : -1;
	}

	public boolean isSingleMode() {
		return singleMode;
	}

	public boolean isQueueMode() {
		return queueMode;
	}

	private int getScreenSize(Context context) {
		return MemoryUtils.getGridSize(context);
	}

	public int getGridSize() {
		return gridSize;
	}

	/**
	 * Uses task id -1, so the memory check's removeTask normally finds no task to restart.
	 */
	public void reportProgressFinal(final float progress) {
		setFloatValue(-1, progress);
	}

	/**
	 * With full estimation data it uses estimateGridSize; otherwise it integer-divides gridSize by
	 * the device grid size from MemoryUtils and adds 1. Both routes add numFails. Example:
	 * gridSize 1920, device grid 1024 and one failure give 1 + 1 + 1 = 3.
	 */
	public int estimateGrid() {
		int g;
		if (effect != null && effect.o_estimation != null
				&& effect.o_estimation.space != null
				&& effect.o_estimation.time != null) {
			g = estimateGridSize(context, effect, gridSize)
					+ numFails;
			AppUtils.logDebug("EffectTaskManager", "estimated grid " + (g - numFails)
					+ " + numfails " + numFails + " = grid " + g);

			if (AppConfig.DEBUG) {
				final int gs = g;
				runOnMainThread(new Runnable() {
					@Override
					public void run() {
						if (context != null)
							Toast.makeText(context, "grid " + gs, Toast.LENGTH_SHORT)
									.show();
					}
				});
			}
		} else {
			int gs = gridSize / getScreenSize(context);
			g = gs + 1 + numFails;
			AppUtils.logDebug("EffectTaskManager", "simple estimated grid to " + g + " size "
					+ gridSize + " numfails " + numFails);
		}
		return g;
	}

	// Listener Actions

	public void setQuality(String quality) {
		this.quality = quality;
		int grid = 0;
		if (quality.equals("md"))
			grid = 700;
		else if (quality.equals("ld"))
			grid = 1024;
		else if (quality.equals("xld"))
			grid = 1920;
		setGridSize(grid);
	}

	/**
	 * A change marks the source invalid and refreshes resources, which may in turn mark the result
	 * invalid; setting the same value does nothing.
	 */
	protected void setGridSize(int grid) {
		if (this.gridSize != grid) {
			this.gridSize = grid;
			this.sourceInvalid = true;
			updateResources(false);
		}
	}

	/**
	 * setQuality("cd") first sets the grid to 0, then this sets the requested size, e.g. 700, 0,
	 * then 1500. Both changes refresh resources.
	 */
	public void setCropGridSize(int grid) {
		setQuality("cd");
		setGridSize(grid);
	}

	public void enablePreviewFull() {
		previewFull = true;
		AppUtils.logDebug("EffectTaskManager", "set default preview: preview_full " + previewFull);
	}

	/**
	 * If either dimension is zero, both fall back to 500.
	 */
	public void setPreviewSize(int w, int h) {
		if ((w == 0) || (h == 0)) {
			AppUtils.logError("EffectTaskManager", "preview view error!");
			w = 500;
			h = 500;
		}
		previewWidth = w;
		previewHeight = h;
	}

	public void setPreviewFull(boolean value) {
		previewFull = value;
		sourceInvalid = true;
	}

	public void setQueueMode() {
		singleMode = false;
		queueMode = true;
	}

	public void setSingleMode() {
		singleMode = true;
		queueMode = false;
	}

	/**
	 * Unlike setSourcePath, leaves the mask index and path as they are.
	 */
	public void setSourcePathWithMask(String sourcePath) {
		AppUtils.logDebug("EffectTaskManager", "setSourceImagePathWithMask " + sourcePath);
		this.sourcePath = sourcePath;
		this.sourceInvalid = true;
	}

	/**
	 * area must be non-null. For "custom" the mask is looked up from the image; any other area
	 * drops the mask.
	 */
	public void setSourcePath(String path) {
		AppUtils.logDebug("EffectTaskManager", "setSourceImagePath " + path);
		this.sourcePath = path;
		this.sourceInvalid = true;
		if (area.equals("custom")) {
			maskIndex = findMaskIndex(path);
		} else {
			maskIndex = -1;
		}
		setMaskIndex(maskIndex);
	}

	/**
	 * If native heap use is over memoryLimit, the task is taken off the list and restarted on a
	 * new thread unless it has failed. Later reports for that id then find no task in removeTask.
	 */
	public void checkMemoryLimit(int taskId){
		if ((Debug.getNativeHeapAllocatedSize() > memoryLimit())){
			AppUtils.logError("EffectTaskManager", "Memory hard limit " + memoryLimit());
			EffectTask t = removeTask(taskId);
			if (t != null) {
				new Thread(()->startIfNotFinished(t)).start();
			}
		}
	}

	/**
	 * Starts at 1073741824 bytes and raises it only on SDK 16 or later with more than 2500 MB
	 * total RAM. armv7 is checked before arm64, and cpuAbi or os.arch may match. Other
	 * architectures keep the default.
	 */
	private long memoryLimit() {
		long memoryLimit = 1073741824L;
		if (AppConfig.SDK_VERSION >= 16 && AppUtils.getTotalMemoryMb(context) > 2500){
			String arch = System.getProperty("os.arch");
			if ((cpuAbi.contains("armv7") || arch == null || arch.contains("armv7"))){
				memoryLimit = Math.round(1.6106127E9f);
			}else if (cpuAbi.contains("arm64") || arch.contains("arm64")){
				memoryLimit = Math.round(2.1474836E9f);
			}
		}
		return memoryLimit;
	}

	/**
	 * -1 clears the mask; any other index takes its file path from MaskManager, which needs
	 * context.
	 */
	public void setMaskIndex(int maskIndex) {
		if (maskIndex == -1) {
			clearMask();
		} else {
			this.maskIndex = maskIndex;
			MaskManager mgr = MaskManager.getInstance(context);
			File maskFile = mgr.getMaskFileByIndex(maskIndex);
			setMaskPath(maskFile.getAbsolutePath());
		}
	}

	public void setMaskPath(String path) {
		this.maskPath = path;
		sourceInvalid = true;
	}

	public void clearMask() {
		this.maskIndex = -1;
		setMaskPath("");
	}

	public void clearSource() {
		setSourcePath("");
	}

	/**
	 * Runs executeNextTask at maximum thread priority so the task is not held back by the
	 * lower-priority preparation thread.
	 */
	public void startExecutionThread() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				executeNextTask();
			}
		});
		t.setPriority(Thread.MAX_PRIORITY);
		t.start();
	}

	/**
	 * Needs context, an existing source file and, for the "custom" area, an existing mask;
	 * otherwise only onCancel is posted. On success it posts progress 0 and returns at once, while
	 * a background thread builds the task, cancels the running ones, appends the new task and
	 * starts the execution thread.
	 */
	public void startTask() {
		if (context != null && hasSourceImage() && sourceExists()
				&& (!area.equals("custom") || (hasMask() && maskExists()))) {
			runOnMainThread(new Runnable() {
				@Override
				public void run() {
					if (callback != null)
						callback.onProgress(0);
				}
			});

			// Checked again; if missing, sourcePath is cleared so hasSourceImage becomes false,
			// and onCancel is posted.
			File source = new File(sourcePath);
			if (!source.exists()) {
				AppUtils.logError("EffectTaskManager", "source image doesn't exist " + sourcePath);
				sourcePath = "";
				runOnMainThread(new Runnable() {
					@Override
					public void run() {
						if (callback != null)
							callback.onCancel();
					}
				});
				return;
			}

			Thread taskPrepareThread = new Thread(new Runnable() {
				@Override
				public void run() {
					prepareForTask();
					if (effect != null) {

						AppUtils.logDebug("EffectTaskManager", "add effect appcontext " + context);
						AppUtils.logDebug("EffectTaskManager", "source " + sourcePath
								+ " mask? " + hasMask() + " " + maskPath
								+ " preview " + previewFull);

						PhotoTask photoTask = new PhotoTask(
								context,
								sourcePath,
								maskPath,
								hasMask(),
								previewFull,
								gridSize,
								quality,
								area,
								previewWidth,
								previewHeight,
								centerX,
								centerY,
								cpuAbi
						);

						AppUtils.logDebug("EffectTaskManager", "add effect with watermark: "
								+ withWatermark);
						// Refreshed before the download task is built, so it receives the
						// resources for the current quality and grid size.
						updateResources(false);
						ResourceDownloadTask downloadTask = new ResourceDownloadTask(
								context, effect.effect_folder,
								effect.resources, resources);

						AppUtils.logDebug("EffectTaskManager", "invalidate source " + sourceInvalid
								+ " res " + resultInvalid);

						EffectTask t = createTask(photoTask, downloadTask);
						if (t != null) {
							// tryCancel on the old tasks and the append happen in one critical
							// section, so the new task is never cancelled by its own submission.
							synchronized (LOCK) {
								cancelAllTasks();
								synchronized (taskLock) {
									taskList.add(t);

									AppUtils.logDebug("EffectTaskManager", "TASK_CONCURRENCY Added " + t
											+ " List " + taskList);
								}

								startExecutionThread();
							}
						} else {
							AppUtils.logError("EffectTaskManager", "TASK invalid");
						}
					}
				}
			});

			taskPrepareThread.setPriority(Thread.NORM_PRIORITY - 1);
			taskPrepareThread.start();
			return;
		}

		AppUtils.logError("EffectTaskManager",
				"ERROR adding task!!! oe " + effect + " appcontext " + context
						+ "area " + area + " photo selected? "
						+ hasSourceImage() + " mask selected " + hasMask());

		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (callback != null)
					callback.onCancel();
			}
		});
	}

	/**
	 * Clears the old result paths first, so the previous task's paths are not reported for this
	 * one; the current invalid flags are copied into the task.
	 */
	protected EffectTask createTask(PhotoTask photoTask, ResourceDownloadTask downloadTask) {
		clearResultPaths();
		return new EffectTask(context, effect, area, quality, previewFull, minGrid,
				sourceInvalid, resultInvalid, photoTask, downloadTask, this, cpuAbi);
	}

	/**
	 * Picks the last task in the list; with more than one, the older ones are cancelled but stay
	 * listed until they report back. The list is read without taskLock. An empty list posts
	 * onCancel.
	 */
	public void executeNextTask() {
		if (taskList.size() > 0) {
			EffectTask task;
			if (taskList.size() == 1) {
				task = (EffectTask) taskList.get(0);
			} else {
				int index = taskList.size() - 1;
				if (index < 0 || index >= taskList.size()) {
					AppUtils.logError("EffectTaskManager", "TASK to execute not found!");
					runOnMainThread(new Runnable() {
						@Override
						public void run() {
							if (callback != null)
								callback.onCancel();
						}
					});
					executing = false;
					return;
				}
				task = (EffectTask) taskList.get(index);

				cancelOlderTasks();
			}
			currentTask = task;
			AppUtils.logDebug("EffectTaskManager", "TASK_CONCURRENCY Executing task " + task);
			AppUtils.logDebug("EffectTaskManager", "Task list size " + taskList.size());
			// Waits one second before starting; an interrupt is only logged and the task still
			// starts.
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			executing = false;

			// A false return is routed by task state: failed tasks go through setIntPair with
			// their result code. Cancelled tasks post onStart2 when the result code is 4, then go
			// through setIntValue.
			if (!task.startPreview()) {
				AppUtils.logError("EffectTaskManager", "Error executing task " + task.taskId
							+ " status " + task.state + " errorcode " + task.resultCode);
				if (task.state == 6) {
					setIntPair(task.taskId, task.resultCode);
				} else if (task.state == 4) {
					if (task.resultCode == 4) {
						runOnMainThread(new Runnable() {
							@Override
							public void run() {
								if (callback != null)
									callback.onStart2();
								else
									AppUtils.logDebug("EffectTaskManager", "onCancel callback activity null");
							}
						});
					}
					setIntValue(task.taskId);
				}
			}
		} else {
			executing = false;
			AppUtils.logDebug("EffectTaskManager", "no new task to execute!");
			runOnMainThread(new Runnable() {
				@Override
				public void run() {
					if (callback != null)
						callback.onCancel();
				}
			});
		}
	}

	/**
	 * Calls the callback directly on the calling thread; subclasses may override it to change or
	 * defer the path.
	 */
	protected void deliverResultPath(Context context, String path, ResultPathCallback applyWatermarkAndNotify) {
		applyWatermarkAndNotify.onResultPath(path);
	}

	protected interface ResultPathCallback {
		void onResultPath(String path);
	}

	/**
	 * Cancels and clears every task, then clears the Ipvm cache.
	 */
	public void stopEffectTasks() {
		AppUtils.logDebug("EffectTaskManager", "stopEffectTasks");
		cancelAndClearTasks();
		Ipvm.clearIpvmCache();
	}

	/**
	 * Writes a new file named resultw plus the current time in milliseconds into the results
	 * directory and returns its path; with no context the input path is returned unchanged.
	 */
	public String applyWatermark(String input) {
		if (context != null) {
			String outputDir = new File(EffectTask.getResultsDir(context)).getAbsolutePath();
			String filename = "resultw" + System.currentTimeMillis() + ".jpg";
			String output = outputDir + "/" + filename;
			Ipvm.applyWatermarkToFile(context,
					input,
					AppUtils.getWatermarkPath(context, DrawableRes.watermark),
					output
			);
			return output;
		} else {
			return input;
		}
	}

	/**
	 * Must write in the same order the parcel constructor reads. Each map is written as its size
	 * followed by key/value pairs, and a null map is written as size 0.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(effectId);
		dest.writeString(effectCategory);
		dest.writeString(effectSubcategory);
		dest.writeString(effectVariant);
		dest.writeString(area);
		dest.writeString(sourcePath);
		dest.writeFloat(centerX);
		dest.writeFloat(centerY);
		dest.writeInt(maskIndex);
		dest.writeString(maskPath);
		dest.writeByte((byte) (previewFull ? 1 : 0));
		dest.writeString(quality);
		dest.writeInt(gridSize);
		dest.writeInt(minGrid);
		dest.writeInt(numFails);
		dest.writeInt(previewWidth);
		dest.writeInt(previewHeight);
		dest.writeByte((byte) (resultInvalid ? 1 : 0));
		dest.writeByte((byte) (sourceInvalid ? 1 : 0));
		dest.writeByte((byte) (queueMode ? 1 : 0));
		dest.writeByte((byte) (singleMode ? 1 : 0));
		dest.writeString(lastValidResultPath);
		dest.writeString(watermarkedPath);
		dest.writeString(cpuAbi);
		dest.writeByte((byte) (withWatermark ? 1 : 0));
		dest.writeByte((byte) (executing ? 1 : 0));
		dest.writeInt(resultParams == null ? 0 : resultParams.size());
		if (resultParams != null) {
			Set entries = resultParams.entrySet();
			for (Map.Entry temp : (Set<Map.Entry>) entries) {
				dest.writeString((String) temp.getKey());
				dest.writeString((String) temp.getValue());
			}
		}
		dest.writeInt(resources != null ? resources.size() : 0);
		if (resources != null) {
			Set entries = resources.entrySet();
			for (Map.Entry temp : (Set<Map.Entry>) entries) {
				dest.writeString((String) temp.getKey());
				dest.writeString((String) temp.getValue());
			}
		}

		AppUtils.logDebug("EffectTaskManager", "parcel out");
	}

	/**
	 * May return null before executeNextTask has run.
	 */
	public EffectTask getCurrentTask() {
		return currentTask;
	}
}
