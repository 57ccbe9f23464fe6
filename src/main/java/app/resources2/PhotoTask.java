/*
 * Prepares cached, resized copies of a user photo and an optional mask in an external cache
 * directory, then hands their paths to an OfflineEffect. The constructor derives both cache names
 * from a short key of the source path plus a suffix encoding preview size and crop ratio, so tasks
 * with equal parameters reuse the same files. prepare() generates the image only when its cached
 * file is missing or empty: it copies, scales or crops-and-resizes it depending on fullArea and
 * area. It then builds the mask at the prepared image's size and runs debug-only size checks.
 * applyToEffect relies on prepare having returned true, since only then do the cached files exist.
 */
package app.resources2;

import android.content.Context;
import android.graphics.Point;

import com.obvotra.componentsbase.images.BaseImageUtils;

import io.zentevan.ipvm.Ipvm;
import io.zentevan.taskmanager.OfflineEffect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import app.util.AppConfig;
import app.util.AppUtils;

import app.image.ImageUtils;

public class PhotoTask {

	private String sourcePath;
	private String cachedImagePath;

	private String maskSourcePath;
	private String cachedMaskPath;

	private boolean hasMask;

	/**
	 * When true the whole image is scaled; when false and area is "all" it is cropped to the
	 * origWidth:origHeight ratio.
	 */
	private boolean fullArea;
	private int previewSize;
	private String quality;
	/**
	 * The value "all" selects cropping and adds the crop ratio to cache names; any other value
	 * scales through previewSizeFor.
	 */
	private String area;
	/**
	 * Dimensions whose ratio the crop window follows and which go into the cache name suffix.
	 */
	private int origWidth;
	private int origHeight;
	/**
	 * Fractions of the spare space used to place the crop window: 0 aligns it to the left or top
	 * edge, 1 to the right or bottom edge, 0.5 centres it.
	 */
	private final float offsetX, offsetY;

	/**
	 * Progress marker: 1 after construction, 3 while preparing, 5 on success, 6 on any failure.
	 */
	private int state;

	/**
	 * When this is "x86", EXIF rotation is read with the flag false.
	 */
	private String cpuAbi;

	private final Context context;

	public PhotoTask(Context ctx, String image, String mask, boolean hasMask, boolean fullArea,
					 int previewSize,
					 String quality, String area, int origWidth, int origHeight, float offsetX,
					 float offsetY, String cpuAbi) {
		this.sourcePath = image;
		this.maskSourcePath = mask;
		this.hasMask = hasMask;
		this.fullArea = fullArea;
		this.previewSize = previewSize;
		this.quality = quality;
		this.area = area;
		this.origWidth = origWidth;
		this.origHeight = origHeight;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.context = ctx;
		this.cpuAbi = cpuAbi;
		// Runs after every field is assigned because buildSuffix reads fullArea, area, origWidth,
		// origHeight and previewSize.
		cachedImagePath = buildImageName();
		cachedMaskPath = buildMaskName();
		state = 1;
	}

	/**
	 * Scales src so its longer side equals targetSize, keeping the ratio, then trims an out_w by
	 * out_h window placed by the offsets. Example: a 4000x3000 source with targetSize 1000 resizes
	 * to 1000x750; for a 500x375 output with both offsets at 0.5, the window starts at 250,188.
	 */
	private boolean cropAndResize(String src, String dst, int targetSize, final float offsetX,
	                             final float offsetY, final int out_w, final int out_h) {
		Point size = BaseImageUtils.getImageSizeFromPath(src);
		if (size == null) {
			return false;
		}
		int src_w = size.x;
		int src_h = size.y;
		int angle = BaseImageUtils.getExifRotation(src, true);
		//Switching sizes
		if (angle == 6 || angle == 8) {
			src_w = size.y;
			src_h = size.x;
		}
		int resize_w, resize_h;
		/**
		 * Computing the size of the temporal image. The image has the same ratio of the original,
		 * whose target size is whether src_w or src_h (depending on the image orientation),
		 * and the other dimension is computed from the ratio and the original image.
		 */
		if (src_w > src_h) {
			resize_w = targetSize;
			resize_h = Math.round(src_h * ((float) targetSize / src_w));
		} else {
			resize_w = Math.round(src_w * ((float) targetSize / src_h));
			resize_h = targetSize;
		}
		//Computing offset in the source resized image
		int offset_x = Math.round((resize_w - out_w) * offsetX);
		int offset_y = Math.round((resize_h - out_h) * offsetY);
		//the stored size is kept where it is exactly one pixel smaller than the resized size
		int dst_w = size.x, dst_h = size.y;
		// Example: a 999-wide source resized to 1000 keeps 999 as the stored width; any other
		// combination uses resize_w.
		if (size.x + 1 != resize_w) {
			dst_w = resize_w;
		}
		if (size.y + 1 != resize_h) {
			dst_h = resize_h;
		}
		AppUtils.logDebug("PhotoTask", "calling resize and crop of " + src + "(" + size.x + "x" + size.y + ") to " + dst + " " +
				dst_w + "x" + dst_h + " crop to " + offset_x + "," + offset_y + " " + out_w + "x" + out_h);

		// The method's result is whatever waitForResize reports for this resize-and-trim request.
		boolean result =
				Ipvm.waitForResize(Ipvm.resizeAndTrim(context, src, dst, dst_w, dst_h, offset_x,
						offset_y, out_w, out_h));
		return result;
	}

	/**
	 * Copies the source image when it already has the target size, otherwise scales it to
	 * the target size.
	 */

	private boolean generateSource(String src, String dst, int target_size) {
		AppUtils.logDebug("PhotoTask", "Generating input source preview_size " + target_size);
		int savedSize = 0;
		Point size = BaseImageUtils.getImageSizeFromPath(src);
		if (size != null) {
			savedSize = Math.max(size.x, size.y);
		}

		if (target_size == savedSize) {
			AppUtils.logDebug("PhotoTask", "SIZE " + savedSize + " == " + target_size);
			//keeping the original image as it is
			try {
				AppUtils.copyStream(new FileInputStream(src), new FileOutputStream(dst));
				return true;
			} catch (FileNotFoundException e1) {
				AppUtils.logError("PhotoTask", "Error copying image file to ");
				return false;
			}
		} else {
			AppUtils.logDebug("PhotoTask", "SIZE " + savedSize + " != " + target_size);
			try {
				// scaleToFileQuiet takes directory and file name separately, so dst must contain a
				// '/' to be split here.
				File dst_path = new File(dst.substring(0, dst.lastIndexOf("/")));
				String filename = dst.substring(dst.lastIndexOf("/") + 1);
				ImageUtils.scaleToFileQuiet(src, dst_path, filename, target_size);
				return true;
			} catch (OutOfMemoryError oom) {
				AppUtils.logDebug("PhotoTask", "Error!!!... error OOM generating source image!" +
						" preview_size " + target_size);
				return false;
			}
		}
	}

	/**
	 * Builds the mask at result_size, the size of the already prepared image, so checkSizesMatch
	 * can later compare the two.
	 */
	private boolean generateMask(Point result_size, String mask_src, String dst, boolean
			full_area_mode, int target_size) {
		AppUtils.logDebug("PhotoTask", "Generating mask size " + result_size + " in_mask " + mask_src + " out " + dst + " full? " + full_area_mode + " preview_size " + target_size);
		int result_w = result_size.x;
		int result_h = result_size.y;

		// Scaled modes stretch and crop the mask straight to the image size; the cropped mode
		// below repeats the image's crop so the mask lines up.
		if (full_area_mode || !area.equals("all")) {
			int dst_idx = dst.lastIndexOf('/');
			File dst_path = new File(dst.substring(0, dst_idx));
			String filename = dst.substring(dst_idx + 1);
			try {
				ImageUtils.scaleAndCrop(mask_src, dst_path, filename, result_w, result_h);
				return true;
			} catch (Exception e) {
				AppUtils.logErrorWithThrowable("PhotoTask", "Error creating mask!!! ", e);
				return false;
			} catch (OutOfMemoryError e) {
				AppUtils.logErrorWithThrowable("PhotoTask", "Out of memory creating mask!!! ", e);
				return false;
			}
		} else {
			/**
			 * Computing source image offset to crop the position selected
			 */
			AppUtils.logDebug("PhotoTask", "CROP mask to " + result_size.x + "x" + result_size.y);
			// Passes the same target size and offsets that generateImage gives cropAndResize, so
			// the mask window covers the same region as the image window.
			return cropAndResize(mask_src, dst, target_size, offsetX, offsetY, result_size.x, result_size.y);
		}
	}

	/**
	 * Builds a suffix. It always includes preview size. It only includes the crop ratio if the
	 * area selected is "all"
	 * <p/>
	 * It doesn't include the crop ratio if fullArea mode
	 */
	private String buildSuffix(String extension) {
		String crop = "";
		if (fullArea || !area.equals("all")) {
			crop = "";
		} else {
			float ratio = ((float) origWidth) / (origHeight);
			String ratio_str = Float.toString(ratio);
			AppUtils.logDebug("PhotoTask", "generate name ratio " + ratio_str);
			crop = "-crop" + ratio_str.substring(0, Math.min(4, ratio_str.length())).replace('.'
					, '_');
		}
		AppUtils.logDebug("PhotoTask", "generated suffix:  -" + previewSize + crop + extension);
		return ("-" + previewSize + crop + extension);
	}

	/**
	 * Generates an image with a specific preview size in case of full_area_mode or
	 * crop size and position in case of pre-cropped.
	 */

	private boolean generateImage(String image, String dst, boolean full_area_mode, int target_size) {

		Point size = BaseImageUtils.getImageSizeFromPath(image);
		if (size == null) {
			AppUtils.logError("PhotoTask", "Error getting size of image " + image);
			return false;
		}
		if (full_area_mode) {
			// Full-area mode scales the whole image to target_size; "all" crops to the preview
			// ratio within 500 pixels; other areas scale to a reduced size.
			return generateSource(image, dst, target_size);
		} else if (area.equals("all")) {
			// Keeps the crop's longer side at 500 at most; the debug check below enforces this.
			Point result_size = computeResultSize(size, 500);
			int result_w = result_size.x;
			int result_h = result_size.y;

			AppUtils.logDebug("PhotoTask", "image size " + size.x + "x" + size.y);
			AppUtils.logDebug("PhotoTask", "preview " + origWidth + "x" + origHeight + " " +
					"result " + result_w + "x" + result_h);
			float orig_ratio = ((float) origWidth) / origHeight;
			float result_ratio = ((float) result_w) / result_h;
			AppUtils.logDebug("PhotoTask", "ratios preview " + orig_ratio + " result " + result_ratio);

			//check result size
			if (AppConfig.debug && Math.abs(((float) origWidth) / origHeight - result_ratio) > 0.1) {
				throw new IllegalArgumentException("Quick Preview Ratios error!!! ratios preview: " +
						(((float) origWidth) / origHeight) +
						" result " + result_ratio);
			}
			if (AppConfig.debug && 500 < Math.max(result_w, result_h)) {
				throw new IllegalArgumentException("ERROR in QUICK PREVIEW crop_size 500" +
						" result_w " + result_w + " result_h " + result_h);
			}
			/**
			 * Computing source image offset to crop the position selected
			 */
			AppUtils.logDebug("PhotoTask", "crop " + image + " size " + target_size + " to " +
					result_w + "x" + result_h + " offset " + offsetX + "," + offsetY );
			return cropAndResize(image, dst, target_size, offsetX, offsetY, result_w, result_h);
		} else {
			// Example: a target of 800 maps to 700 through previewSizeFor.
			int actual_target_size = previewSizeFor(target_size);
			return generateSource(image, dst, actual_target_size);
		}
	}

	/**
	 * Builds the image path as follows:
	 * {PHOTO_DIR}/image-{code}{suffix}
	 * {code} is short key computed from the source path
	 * {suffix} is the result of buildSuffix
	 */

	private String buildImageName() {
		String short_key = BaseImageUtils.getShortKey(sourcePath);
		// Image and mask use the same short key and suffix, so each image name pairs with exactly
		// one mask name.
		String name = getUserPhotoDir(context) + "/image-" + short_key + buildSuffix(".jpg");
		AppUtils.logDebug("PhotoTask", "generated image name " + name);
		return name;
	}

	/**
	 * Builds the mask path as follows:
	 * {PHOTO_DIR}/mask-{code}{suffix}
	 * {code} is short key computed from the source path
	 * {suffix} is the result of buildSuffix
	 */

	private String buildMaskName() {
		String short_key = BaseImageUtils.getShortKey(sourcePath);
		String name = getUserPhotoDir(context) + "/mask-" + short_key + buildSuffix(".png");
		AppUtils.logDebug("PhotoTask", "generated mask name " + name);
		return name;
	}

	/**
	 * Returns the user photo directory, or null if it can't be created.
	 */
	public static String getUserPhotoDir(Context context) {
		if (context != null) {
			// mkdirs followed by isDirectory accepts both an existing and a newly created
			// directory.
			File photo_dir = new File(context.getExternalCacheDir() + "/userphotos/");
			photo_dir.mkdirs();
			if (photo_dir.isDirectory()) {
				return photo_dir.getAbsolutePath();
			} else {
				AppUtils.logError("PhotoTask", "");
			}
		}
		return null;
	}

	/**
	 * Fits a crop_size box to the origWidth:origHeight ratio, then shrinks it to fit the image
	 * after that image is capped at previewSize. Example: 1600x900 gives 500x281; a 4000x3000
	 * image with previewSize 700 becomes 700x525, which already fits. A 400x300 image instead
	 * limits width, giving 400x225.
	 */
	private Point computeResultSize(Point image_size, int crop_size) {
		int result_w, result_h;
		//this size depends on the ratio of the original photo size, and is constrained to crop
		// size
		if (origWidth > origHeight) {
			result_w = crop_size;
			result_h = Math.round(crop_size * ((float) origHeight / origWidth));
		} else {
			result_w = Math.round(crop_size * ((float) origWidth / origHeight));
			result_h = crop_size;
		}
		AppUtils.logDebug("PhotoTask", "image size orig " + image_size.x + "x" + image_size.y);
		AppUtils.logDebug("PhotoTask", "result orig " + result_w + "x" + result_h);
		// This mutates the caller's Point, so generateImage's later log of size shows the capped
		// dimensions.
		if (previewSize < Math.max(image_size.x, image_size.y)) {
			if (image_size.x > image_size.y) {
				image_size.y = Math.round(image_size.y * ((float) previewSize / image_size.x));
				image_size.x = previewSize;
			} else {
				image_size.x = Math.round(image_size.x * ((float) previewSize / image_size.y));
				image_size.y = previewSize;
			}
		}
		if (image_size.x < result_w || image_size.y < result_h) {
			// Shrinks along whichever side overflows more, keeping the result ratio.
			if ((((float) result_w) / image_size.x) >=
					(((float) result_h) / image_size.y)) {
				result_h = Math.round(result_h * ((float) image_size.x / result_w));
				result_w = image_size.x;
			} else {
				result_w = Math.round(result_w * ((float) image_size.y / result_h));
				result_h = image_size.y;
			}
		}
		return new Point(result_w, result_h);
	}

	/**
	 * Deletes all the masks
	 */
	public static void deleteMasks(Context ctx) {
		String photo_dir = getUserPhotoDir(ctx);
		if (photo_dir != null) {
			AppUtils.clearAppDirectoryFiltered(ctx, new File(photo_dir), "mask");
		}
	}

	/**
	 * Clears the user photo directory
	 */
	public static void deleteUserPhotos(Context ctx) {
		String photo_dir = getUserPhotoDir(ctx);
		if (photo_dir != null) {
			AppUtils.clearAppDirectory(ctx, new File(photo_dir));
		}
	}

	/**
	 * With debug checks on, throws if the image and the mask differ in size.
	 */
	public static void checkSizesMatch(String in_image, String in_mask) {
		Point photo_size = BaseImageUtils.getImageSizeFromPath(in_image);
		if (photo_size == null) {
			AppUtils.logError("PhotoTask", "Error getting size of image " + in_image);
			return;
		}
		Point mask_size = BaseImageUtils.getImageSizeFromPath(in_mask);
		if (mask_size == null) {
			AppUtils.logError("PhotoTask", "Error getting size of image " + in_mask);
			return;
		}
		if (!AppConfig.debug) return;
		if (photo_size.x != mask_size.x || photo_size.y != mask_size.y) {
			throw new IllegalArgumentException("Image and mask invalid size " + "photo " + photo_size.x + "x" + photo_size.y + " mask " + mask_size.x + "x" + mask_size.y);
		}
	}

	/**
	 * With debug checks on, throws if the resized image doesn't have the size expected for
	 * the area, mode and quality.
	 */
	public static void checkResizedSizes(String image, String in_image, boolean full_area_mode,
										 String area, String quality, int target_size) {
		Point photo_size = BaseImageUtils.getImageSizeFromPath(image);
		if (photo_size == null) {
			AppUtils.logError("PhotoTask", "Error getting size of image " + image);
			return;
		}
		//original photo
		AppUtils.logDebug("PhotoTask", "Original image size " + photo_size.x + "x" + photo_size
				.y);
		int photo_w = photo_size.x;
		int photo_h = photo_size.y;
		photo_size = BaseImageUtils.getImageSizeFromPath(in_image);
		if (photo_size == null) {
			AppUtils.logError("PhotoTask", "Error getting size of image " + in_image);
			return;
		}
		AppUtils.logDebug("PhotoTask", "Resized image size " + photo_size.x + "x" + photo_size.y);
		//resized photo
		int resize_w = photo_size.x;
		int resize_h = photo_size.y;
		AppUtils.logDebug("PhotoTask", "resized_image " + in_image + " full_area_mode " + full_area_mode + " area " + area + " quality " + quality + " preview_size " + target_size);
		if (!area.equals("all")) {
			AppUtils.logDebug("PhotoTask", "area " + area + " ");
		} else {
			if (!AppConfig.debug) return;
			//preview
			if (!full_area_mode && Math.max(resize_w, resize_h) > 500 && Math.max(photo_w,
					photo_h) >= 500) {
				throw new IllegalArgumentException("Preview with invalid size " + photo_size.x + "x" + photo_size.y);
			}
			//full max
			else if (full_area_mode && quality.equals("md") && Math.max(resize_w, resize_h) != 700 && Math.max(photo_w, photo_h) >= 700) {
				throw new IllegalArgumentException("Full with invalid size " + photo_size.x + "x" + photo_size.y + " quality " + quality);
			}
			//full low
			else if (full_area_mode && quality.equals("ld") && Math.max(resize_w, resize_h) != 1024 && Math.max(photo_w, photo_h) >= 1024) {
				throw new IllegalArgumentException("Full with invalid size " + photo_size.x + "x" + photo_size.y + " quality " + quality);
			}
			//full custom
			else if (full_area_mode && quality.equals("cd") && Math.max(resize_w, resize_h) != target_size && Math.max(photo_w, photo_h) >= target_size) {
				throw new IllegalArgumentException("Full with invalid size " + photo_size.x + "x" + photo_size.y + " quality " + quality + " preview_size " + target_size);
			}
		}
	}

	private boolean prepareImages() {
		// Set first so that any early return below leaves state 6 rather than 1.
		state = 3;

		AppUtils.logDebug("PhotoTask", "Cache path " + cachedImagePath);

		// This rotation value is only logged.
		int exif_rotation = BaseImageUtils.getExifRotation(sourcePath, !cpuAbi.equals("x86"));
		AppUtils.logDebug("PhotoTask", "source image exif " + exif_rotation);

		//checking original source image, so no automatic rotation
		if (!new File(sourcePath).exists()) {
			AppUtils.logError("PhotoTask", "DON'T EXIST " + sourcePath);
			state = 6;
			return false;
		}

		File image_file = new File(cachedImagePath);
		// A missing or zero-length cached file triggers regeneration; otherwise the earlier output
		// is reused unchanged.
		if (!image_file.exists() || image_file.length() <= 0) {
			if (!generateImage(sourcePath, cachedImagePath, fullArea, previewSize)) {
				AppUtils.logError("PhotoTask", "Photo not created - CANCEL PREVIEW!!!!");
				state = 6;
				return false;
			}
		} else {
			AppUtils.logDebug("PhotoTask", "using cached image file " + cachedImagePath + " " +
					"size " + image_file.length());
		}
		// The prepared image's size, not the source's, drives the mask size.
		Point photo_size = BaseImageUtils.getImageSizeFromPath(cachedImagePath);
		if (photo_size == null) {
			AppUtils.logError("PhotoTask", "Error getting size of image " + cachedImagePath);
			state = 6;
			return false;
		}
		checkResizedSizes(sourcePath, cachedImagePath, fullArea, area,
				quality, previewSize);

		if (hasMask) {
			File mask_file = new File(cachedMaskPath);
			if (!mask_file.exists() || mask_file.length() <= 0) {
				if (!generateMask(photo_size, maskSourcePath, cachedMaskPath, fullArea,
						previewSize)) {
					AppUtils.logError("PhotoTask", "Mask not created! - CANCEL PREVIEW!!!!");
					state = 6;
					return false;
				}
			} else {
				AppUtils.logDebug("PhotoTask", "using cached mask " + cachedMaskPath + " size " +
						mask_file.length());
			}
			checkSizesMatch(cachedImagePath, cachedMaskPath);
		}

		exif_rotation = BaseImageUtils.getExifRotation(cachedImagePath, !cpuAbi.equals("x86"));
		AppUtils.logDebug("PhotoTask", "resized image exif " + exif_rotation);

		// Reached only when the image and any required mask exist and could be measured.
		state = 5;
		return true;
	}

	/**
	 * Registers both paths under "userPhoto"; without a mask an empty mask path is still added.
	 * Call only after prepare has succeeded.
	 */
	public void applyToEffect(OfflineEffect eff) {
		eff.setUserPhotoPath("userPhoto", cachedImagePath);
		if (hasMask) {
			eff.addMask("userPhoto", cachedMaskPath);
		} else {
			eff.addMask("userPhoto", "");
		}
	}

	/**
	 * Maps a requested size to a tier: up to 700 gives 350, 701 to 1024 gives 700, anything larger
	 * gives 1024.
	 */
	private int previewSizeFor(int size) {
		int actual_sized_size;
		if (size <= 700) {
			actual_sized_size = 350;
		} else if (size <= 1024) {
			actual_sized_size = 700;
		} else {
			actual_sized_size = 1024;
		}
		return actual_sized_size;
	}

	/**
	 * Runs all file generation synchronously, including the wait for the resize, and returns false
	 * if the photo or mask couldn't be prepared.
	 */
	public boolean prepare() {
		return prepareImages();
	}

	public int getPreviewSize() {
		return previewSize;
	}

}
