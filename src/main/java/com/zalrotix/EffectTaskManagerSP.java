/*
 * Extends the effect task manager with a path for tasks that have no local source image. When
 * there is no source, prepareForTask starts a background PhotoUploadTask, whose callbacks feed
 * upload and download progress and the result file back into this manager. When there is a source,
 * it works out the grid size and checks the custom mask instead. Two static fields carry state
 * between the anonymous callbacks and other instances: onlineImageFinal holds the downloaded
 * file's path and drives hasPendingWork, and onlineImageUrl is written to and read back from a
 * Parcel.
 */
package com.zalrotix;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.effects.SettingsStore;
import app.lua.TaskCallback;
import app.net.ProgressCallback;
import app.util.AppUtils;

import io.zentevan.taskmanager.EffectTask;
import io.zentevan.taskmanager.EffectTaskManager;

import java.io.File;

public class EffectTaskManagerSP extends EffectTaskManager {
	
	public EffectTaskManagerSP(Context appcontext, TaskCallback callback, String area, String effectCategory, String effectSubcategory, String gl_function_name, String gl_customPath,
			String sourcePath, boolean fullSize) {
		super(appcontext, callback, area, effectCategory, effectSubcategory, gl_function_name, gl_customPath, sourcePath, fullSize);
	}

	/**
	 * Static, so every instance shares it; it is cleared before each download starts and set by
	 * setAreaFile.
	 */
	private static String onlineImageFinal;

	public static String onlineImageUrl;

	public void startOnlineImageDownload(final Context appcontext) {

		if (appcontext == null)
			return;

		ProgressCallback fileCallback = new ProgressCallback() {
			@Override
			public void onStart() {
				AppUtils.logDebug("EffectTaskManagerSP", "onlineImageFinal: " + onlineImageFinal);
				setStringValue(-1, onlineImageFinal);

			}

			@Override
			public void onProgress(float progress, boolean isUpload) {
				AppUtils.logDebug("onProgressUpdate", "progress: " + progress + ", fromPost: " + isUpload);
				// Upload progress fills only the first 30% of the bar, so an upload value of 50
				// becomes 0.15. Download values count only above 30, so 60 is reported as 0.6, and
				// the bar never drops back below the upload share.
				if (isUpload) {
					reportProgressFinal(progress * 0.3f / 100);
				} else if (progress > 30) {
					reportProgressFinal(progress / 100);
				}
			}

			@Override
			public void onChunk(int max) {
				AppUtils.logDebug("setProgressMax", "progress: " + max);
			}
		};

		SettingsStore settings = new SettingsStore() {

			private String resultPath;

			{
				// The modulo keeps the seed between 0 and 9999; a clock ending in 12345678 gives
				// 5678.
				resultPath = EffectTask.createResultPath(appcontext, (int)(System.currentTimeMillis() % 10000));
		    }

			@Override
			public void setImagePath(String imagePath) { }

			@Override
			public String getImagePath() {
				// Returns the file name after the last slash, while getMaskPath returns the folder
				// before it, so /a/b/c.jpg gives c.jpg and /a/b.
				return resultPath.substring(resultPath.lastIndexOf("/") + 1);
			}

			@Override
			public void setMaskPath(String maskPath) {
				onlineImageUrl = maskPath;
				AppUtils.logDebug("EffectTaskManagerSP", "online image_url: " + onlineImageUrl);
			}

			@Override
			public String getMaskPath() {
				return resultPath.substring(0, resultPath.lastIndexOf("/"));
			}

			@Override
			public void setAreaPath(String areaPath) { }

			@Override
			public void setEnabled(boolean enabled) { }

			@Override
			public void setAreaFile(File areaFile) {
				AppUtils.logDebug("EffectTaskManagerSP", "setImageFile: watermark: " + withWatermark);
				AppUtils.logDebug("EffectTaskManagerSP", "appcontext: " + appcontext);
				onlineImageFinal = areaFile.getPath();
				AppUtils.logDebug("EffectTaskManagerSP", "onlineImageFinal: " + onlineImageFinal);
			}

		};

		// Reset before the thread starts, so hasPendingWork reports false until setAreaFile stores
		// the new file.
		onlineImageFinal = null;

		Runnable onSuccess = new Runnable() {

			@Override
			public void run() {
				setIntPair(0, 7);
			}

		};

		Runnable onError = new Runnable() {

			@Override
			public void run() {
				setIntPair(0, 8);
			}

		};

		// The thread runs the Runnable returned by createRenderTask, not the PhotoUploadTask
		// itself, and onSuccess is passed both to the task and to createRenderTask.
		final Thread thread = new Thread(
				new PhotoUploadTask(
						appcontext,
						EffectOptions.getInstance(appcontext),
						"ZalroTix",
						fileCallback,
						settings,
						onSuccess,
						onError
				).createRenderTask(onSuccess)
		);

		thread.start();
	}

	@Override
	protected void prepareForTask() {

		// With no local source, the download replaces the rest of the preparation, so the grid
		// size and mask checks are skipped.
		if (sourcePath == null) {
			startOnlineImageDownload(context);
			return;
		}

		if (previewFull) {
			minGrid = estimateGrid();
		} else {
			minGrid = 1;
		}
		AppUtils.logDebug("EffectTaskManagerSP", "Grid size " + minGrid);

		// A missing custom mask clears the mask index and path, then posts onCancel to the main
		// thread, where it runs only if a callback is set.
		if (area.equals("custom") && !(new File(maskPath).exists())) {
			AppUtils.logError("EffectTaskManagerSP", "mask image doesn't exist " + sourcePath);
			maskIndex = -1;
			maskPath = "";
			runOnMainThread(
					new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.onCancel();
							}
						}
					}
			);
		}
	}

	@Override
	public boolean hasPendingWork() {
		return onlineImageFinal != null;
	}

	@Override
	protected void setReady(boolean ready) { initialized = ready; }
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		// Written after the parent's fields, so the Parcel constructor must read it last, after
		// super(in).
		out.writeString(onlineImageUrl);
	}

	public EffectTaskManagerSP(Parcel in) {
		super(in);
		onlineImageUrl = in.readString();
	}

	public static final Parcelable.Creator<EffectTaskManagerSP> CREATOR = new Parcelable.Creator<EffectTaskManagerSP>() {
		public EffectTaskManagerSP createFromParcel(Parcel in) {
			return new EffectTaskManagerSP(in);
		}

		public EffectTaskManagerSP[] newArray(int size) {
			return new EffectTaskManagerSP[size];
		}
	};
	
	public String getOnlineImageUrl() {
		return onlineImageUrl;
	}

}
