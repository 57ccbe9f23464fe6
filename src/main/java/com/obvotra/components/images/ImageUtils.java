/*
 * Static helpers that find image sizes, decode, shrink, rotate, crop and re-encode image files on
 * disk, and copy images from web URLs or content URIs into local files. Most resize paths first
 * read only the bounds to pick a power-of-two sample size, then decode, scale to the target size
 * and apply the EXIF rotation. The result is then written as JPEG, or as PNG when the source path
 * contains "mask"; such paths also skip EXIF rotation. The class keeps no state in fields: methods
 * share data only through files, such as the temporary resized file that cropping reads back.
 * ImageSaveTask runs a URI copy off the main thread and calls back on success.
 */
package com.obvotra.components.images;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.support.annotation.WorkerThread;
import android.widget.ImageView;

import com.obvotra.components.hashing.HashUtils;
import com.obvotra.components.network.HttpDownloader;
import com.obvotra.components.utils.AppLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

	/**
	 * Returns a new file path inside the external "content" cache folder, or null when that folder
	 * can't be made. The name holds the current time in milliseconds, so two calls in the same
	 * millisecond get the same path.
	 */
	public static String getTempContentPath(Context context) {
		final String content_name = "content_temp"+System.currentTimeMillis()+".jpg";
		final String content_folder = getContentFolder(context);
		// Null here means there was no context or the folder was not a directory after mkdirs.
		if (null != content_folder) {
			return content_folder+'/'+ content_name;
		}
		return null;
	}


	/**
	 * Creates the folder as a side effect, so any caller that only wants the path also ensures it
	 * exists.
	 */
	public static String getContentFolder(Context context) {
		return createExternalFolder(context, "content");
	}

	/**
	 * getContentFolder recreates the folder just before deleting it, so this works even if it was
	 * never made.
	 */
	public static void clearContentCache(Context context) {
		deleteFolder(getContentFolder(context));
	}


	public static String getResultsFolder(Context context) {
		return createExternalFolder(context, "results");
	}

	public static void clearResultsCache(Context context) {
		deleteFolder(getResultsFolder(context));
	}

	/**
	 * Deletes files directly inside the folder, then the folder itself. File.delete only removes
	 * empty folders, so a child folder that holds files survives, and then the parent survives
	 * too.
	 */
	@WorkerThread
	public static void deleteFolder(String folder_path) {
		if (null != folder_path) {
			try {
				// A null from listFiles, as for an unreadable folder, throws NullPointerException
				// in the loop, which is caught and logged below.
				File dir = new File(folder_path);
				AppLogger.debug("deleteCacheFolder", "folder_path: " + folder_path);
				AppLogger.debug("deleteCacheFolder", "dir.isDirectory: " + dir.isDirectory() + ", dir.exists: " + dir.exists());
				if (dir.isDirectory() && dir.exists()) {
					for (File child : dir.listFiles())
						child.delete();
					dir.delete();
				}
			} catch (SecurityException | NullPointerException e) {
				AppLogger.printException(e);
			}

		}
	}


	/**
	 * Builds a folder path under the external cache dir and creates it with all parents. It
	 * returns the absolute path only when the folder exists as a directory afterwards, otherwise
	 * null.
	 */
	private static String createExternalFolder(Context context, String folder_name) {
		String folder_path = null;
		if (null != context) {
			File folder = new File(context.getExternalCacheDir()+"/"+folder_name+"/");
			folder.mkdirs();
			if (folder.exists() && folder.isDirectory())
				folder_path = folder.getAbsolutePath();
		}
		return folder_path;
	}

	/**
	 * Same as the external variant but under the internal cache dir. It uses mkdir, which only
	 * makes the last level, so a nested name whose parent is missing yields null.
	 */
	public static String createInternalFolder(Context context, String folder_name) {
		String folder_path = null;
		if (null != context) {
			File folder = new File(context.getCacheDir()+"/"+folder_name+"/");
			AppLogger.debug("ImageUtils", "Selected folder " + folder.getAbsolutePath());
			folder.mkdir();
			if (folder.isDirectory())
				folder_path = folder.getAbsolutePath();
		}
		return folder_path;
	}

	/**
	 * Passes 0 as the default resource for the no-default overload.
	 */
	public static void displayImage(Context context, String image_url, ImageView image_view) {
		displayImage(context, image_url, image_view, 0);
	}

	public static void displayImage(Context context, String image_url, ImageView image_view, int default_resource) {
		BitmapLoader.displayImage(context, image_url, image_view, default_resource);
	}

	public static Bitmap loadBitmap(File image_file) {
		return BitmapLoader.loadBitmap(image_file);
	}

	/**
	 * Forwards to the four-argument overload with force_load false.
	 */
	public static Bitmap loadScaledBitmap(File image, int size) {
		return loadScaledBitmap(image, size, image.getAbsolutePath()+"?size="+size);
	}

	public static Bitmap loadScaledBitmap(File image, int size, String uri_cache) {
		return loadScaledBitmap(image, size, uri_cache, false);
	}

	/**
	 * Passes the absolute form of the file on to BitmapLoader.
	 */
	public static Bitmap loadScaledBitmap(File image, int size, String uri_cache, boolean force_load) {
		return BitmapLoader.loadScaledBitmap(image.getAbsoluteFile(), size, force_load);
	}

	/**Returns the BMP sample size to get the maximum image not superior to reqSize
	 * 0 if error
	 * */
	public static int getSampleSize(File image, int reqSize) {
		// Only the bounds are decoded (inJustDecodeBounds), so no pixels are allocated. For an
		// undecodable file both bounds stay negative and the method returns 1.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {
			decodeBoundsClosing(new FileInputStream(image), options);
		} catch (FileNotFoundException e) {
			AppLogger.error("ImageUtils", "PreImage file not found " + image);
			return 0;
		}

		final int height = options.outHeight;
		final int width = options.outWidth;
		AppLogger.debug("ImageUtils", "Bmp " + image.getAbsolutePath() + " raw height " + options.outHeight + " width " + options.outWidth);

		int max_size = Math.max(height, width);
		// Worked case: 4000x3000 with reqSize 1000 doubles 1 to 2 to 4 and stops, since 4000/4 =
		// 1000 is no longer above 1000. An image already within reqSize keeps 1.
		int sample_size = 1;
		// Find the smallest power of 2 that keeps the larger side within reqSize
		if (max_size > reqSize)
			while (max_size / sample_size > reqSize) {
				sample_size *= 2;
			}
		return sample_size;
	}

	/**
	 * Like getSampleSize, but it compares half the larger side, so the decoded image may be up to
	 * about twice reqSize. This leaves a later exact scale step something to shrink. Example: 4000
	 * px with reqSize 1000 gives 2, so decoding is about 2000 px. It returns 0 when the file is
	 * missing.
	 */
	public static int getSampleSizeFromHalf(File image, int reqSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {
			decodeBoundsClosing(new FileInputStream(image), options);
		} catch (FileNotFoundException e) {
			AppLogger.error("ImageUtils", "PreImage file not found " + image);
			return 0;
		}

		final int height = options.outHeight;
		final int width = options.outWidth;
		int max_size = Math.max(height, width);
		int sample_size = 1;
		// Find the smallest power of 2 that keeps half the larger side within reqSize
		if (max_size > reqSize)
			while (max_size / 2 / sample_size > reqSize) {
				sample_size *= 2;
			}
		return sample_size;
	}

	/**
	 * Decodes bitmap file and resize and rotates the image accordingly
	 *
	 * @param path       path to the image file
	 * @param allow_resize if originl image too big, try to resize to half size
	 * @param max_size   max pixels in width or height
	 * @return resulting Bitmap
	 */
	public static Bitmap loadResizedBitmap(String path, int max_size, boolean allow_resize, boolean allow_upscale) {
		// Flow: sample-decode to at most about twice max_size, then scale exactly down to max_size
		// keeping aspect ratio, then rotate by EXIF. Example: 4000x3000 with max 1000 uses sample
		// 2, giving about 2000x1500, then scales to 1000x750.
		File image_file = new File(path);

		int scale = getSampleSizeFromHalf(image_file, max_size);
		AppLogger.debug("ImageUtils", "scale = " + scale + ", max size = " + max_size);
		int height = 0, width = 0;
		Bitmap b = null;
		try {
			// A failed decode leaves b null and the sizes 0, which sends the flow to the reload
			// branch below.
			b = decodeSampled(image_file, scale);
			if (b != null) {
				height = b.getHeight();
				width = b.getWidth();
			}

		} catch (OutOfMemoryError e) {
			// With allow_resize false the OutOfMemoryError reaches the caller. Otherwise it
			// retries once at double the sample size, for about a quarter of the pixels.
			if (!allow_resize) {
				AppLogger.error("ImageUtils", "OUT OF MEMORY b = " + b);
				throw e;
			} else {
				b = decodeSampled(image_file, scale * 2);
				if (b == null)
					return null;
				height = b.getHeight();
				width = b.getWidth();
				AppLogger.error("ImageUtils", "OUT OF MEMORY b = " + b + " divided scale by 2! w " + width + " h " + height);
			}
		}


		// The longer side is set to max_size and the shorter scaled in integer math. Example:
		// 2000x1500 with max 1000 gives x = 1000, y = 1000*1500/2000 = 750.
		if (Math.max(height, width) > max_size) {
			int x, y;
			AppLogger.debug("ImageUtils", "scale operation dimensions - width: " + width + ", height: " + height);
			if (width >= height) {
				x = max_size;
				y = (max_size * height) / width;
			} else {
				y = max_size;
				x = (max_size * width) / height;
			}
			AppLogger.debug("ImageUtils", "bitmap size - x: " + x + ", y: " + y);

			// A very thin image can round its short side down to 0, which can't form a bitmap, so
			// null is returned.
			if (x == 0 || y == 0) {
				return null;
			}
			// The sampled bitmap is recycled only when scaling produced a new object, so an
			// unchanged result isn't freed.
			Bitmap scaled_b = resizeBitmap(b, x, y);
			if (b != null && b != scaled_b)
				b.recycle();
			b = scaled_b;
			AppLogger.debug("ImageUtils", "bitmap size resized - width: " + b.getWidth() + ", height: " + b.getHeight());
		} else {
			// The sampled decode is dropped here and the image is reloaded through BitmapLoader,
			// which upscales to max_size or only bounds by it, depending on allow_upscale.
			if (b != null) {
				b.recycle();
				AppLogger.debug("ImageUtils", "bitmap size - width: " + b.getWidth() + ", height: " + b.getHeight());
			}
			if (allow_upscale) {
				b = BitmapLoader.loadUpscaledBitmap(image_file, max_size);
			} else {
				b = BitmapLoader.loadBoundedBitmap(image_file, max_size);
			}
		}
		// Rotation may return a new bitmap, so the unrotated one is recycled only when it differs.
		// Rotation returns null when the EXIF read fails.
		Bitmap bmp = rotateBitmapByExif(b, path);
		if (b != bmp)
			b.recycle();
		return bmp;
	}

	private static Bitmap decodeSampled(File image_file, int inSampleSize) {
		return BitmapLoader.decodeSampledBitmap(image_file, inSampleSize);
	}

	/**
	 * Always asks for filtered scaling (the true flag) and passes null as the first argument.
	 */
	public static Bitmap resizeBitmap(Bitmap bmp, int size_width, int size_height) {
		return BitmapLoader.createScaledBitmap(null, bmp, size_width, size_height, true);
	}

	/**
	 * Returns the width and height of image file
	 *
	 * @param image_path
	 * @return point with image dimensions width is x, height is y
	 * @return null if error decoding
	 */
	public static Point getImageSize(String image_path) {
		// Returns null when the file is missing or reading fails. An unreadable image gives a
		// Point holding the negative bounds BitmapFactory reports.
		Point p = null;
		try {
			p = readImageSize(new FileInputStream(image_path));
		} catch (FileNotFoundException e) {
			AppLogger.error("ImageUtils", "getImageSize File not found: " + image_path);
		}
		return p;
	}

	public static Point getImageSize(File file) {
		Point p = null;
		try {
			p = readImageSize(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			AppLogger.error("ImageUtils", "getImageSize File not found: " + file.getAbsolutePath());
		}
		return p;
	}

	/**
	 * Wraps the stream in a buffer for decoding and always closes the raw stream, even if decoding
	 * throws, so callers never close it themselves.
	 */
	private static void decodeBoundsClosing(InputStream in, BitmapFactory.Options options) {
		try {
			BitmapFactory.decodeStream(new BufferedInputStream(in), null, options);
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * Null-tolerant close; an IOException is only logged, so cleanup in finally blocks never
	 * throws.
	 */
	private static void closeQuietly(Closeable c) {
		if (null != c) {
			try {
				c.close();
			} catch (IOException e) {
				AppLogger.printException(e);
			}
		}
	}

	/**
	 * Any exception while reading bounds is logged and turns into a null result.
	 */
	private static Point readImageSize(FileInputStream fis) {
		Point p = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decodeBoundsClosing(fis, options);
			p = new Point(options.outWidth, options.outHeight);
		} catch (Exception e) {
			AppLogger.error("bmp", "Error in obtaining size");
			AppLogger.printException(e);
		}
		return p;
	}

	/**Reads exif data and returns the exif orientation*/
	public static int getExifOrientation(String image_path, boolean rotate_exif) {
		// Return values: ORIENTATION_NORMAL when the path is null, contains "mask" or rotate_exif
		// is false. It returns -1 when the tag is absent and 0 when reading throws.
		int orientation = ExifInterface.ORIENTATION_NORMAL;
		try {
			if (null != image_path && !image_path.contains("mask") && rotate_exif) {
				ExifInterface exif_reader = new ExifInterface(image_path);
				orientation = exif_reader.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			} else {
				AppLogger.debug("ImageUtils", "Exif problem!! "+image_path+" rotate_exif "+rotate_exif);
			}
		} catch (Exception e) {
			AppLogger.error("exif", "Error in exif reader");
			return 0;
		}
		return orientation;
	}

	/**
	 * Rotates the bitmap depending on exif interface
	 *
	 * @param bmp input Bitmap
	 * @return bmp rotated MUST BE RECYCLED!!
	 */
	public static Bitmap rotateBitmapByExif(Bitmap bmp, String image_path) {
		// A null bitmap is returned as is. A "mask" path is returned unrotated without reading
		// EXIF.
		if (bmp != null) {
			ExifInterface exif_reader = null;
			int orientation;
			try {
				if (!image_path.contains("mask")) {
					exif_reader = new ExifInterface(image_path);
					orientation = exif_reader.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
					AppLogger.debug("exif", "orientation " + orientation);
				} else return bmp;
			} catch (IOException e) {
				AppLogger.error("exif", "Error in exif reader");
				// An EXIF read failure returns null, not the input bitmap.
				return null;
			}

			Matrix matrix = new Matrix();
			// EXIF orientation 6 means rotate 90, 3 means 180 and 8 means 270. 1 needs no change
			// and returns early.
			if (orientation == 6) {
				matrix.setRotate(90);
			} else if (orientation == 3) {
				matrix.setRotate(180);
			} else if (orientation == 8) {
				matrix.setRotate(270);
			} else if (orientation == 1) {
				return bmp;
			}
			AppLogger.debug("exifrot", "rotate bmp w " + bmp.getWidth() + " h" +bmp.getHeight() + " orient "+orientation);
			// rotate the Bitmap
			if (orientation != 0) {
				// Any other orientation except 0, such as -1 when the tag is missing, still runs
				// the transform with an identity matrix, which may produce a copy.
				try {
					// If the copy runs out of memory, the error is logged and the unrotated input
					// is returned.
					Bitmap b = BitmapLoader.createTransformedBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
					if (b != bmp) {
						// a new bitmap was created, the original is no longer needed
						bmp.recycle();
					}
					bmp = b;
				} catch (OutOfMemoryError e) {
					AppLogger.error("ImageUtils", "Sorry, exif rotation caused OutOfMem, no rotation performed");
					AppLogger.printException(e);
				}
			}
		}
		return bmp;
	}

	/**
	 * Reads the exif data of the file to return the rotation angle of the image
	 *
	 * @param image_file
	 * @return 0, 90, 180 or 270 angle that the image is rotated in
	 */
	public static int getRotationAngle(String image_file) {
		// Maps the EXIF rotate tags to 90, 180 or 270 degrees. Every other value, including errors
		// (0) and a missing tag (-1), gives 0.
		int orient = 0, exif = getExifOrientation(image_file, true);

		if (exif == ExifInterface.ORIENTATION_ROTATE_90) {
			orient = 90;
		} else if (exif == ExifInterface.ORIENTATION_ROTATE_180) {
			orient = 180;
		} else if (exif == ExifInterface.ORIENTATION_ROTATE_270) {
			orient = 270;
		}
		return orient;
	}


	/**
	 * Scales an image to a standard size, keeping aspect ratio
	 *
	 * @param chosenPhoto              original image
	 * @param path                     path of destination
	 * @param filename                 destine file name
	 * @param size                     max measure of the new file
	 * @return File of the new image or the original if it is below size
	 */
	public static File scaleImageFile(String chosenPhoto, File path, String filename, int size) {
		File file = new File(path , filename);

		// The threshold is fixed at 3000 px on the larger side, whatever size is passed. A file at
		// or below it is returned as the original file, not copied.
		boolean need_resize = needsResize(chosenPhoto, 3000);

		if (!need_resize) file = new File(chosenPhoto);
		else {
			// decodeScaledBitmap bounds the result by the 3000 px sample only, so size matters
			// here only in the fallback reload below.
			Bitmap bmp = decodeScaledBitmap(chosenPhoto, size);

			if (null != bmp) {
				AppLogger.debug("ImageUtils", "scaledddd maxim " + chosenPhoto + "scale" + size +" w" + bmp.getWidth() + " h" +bmp.getHeight());
				try {
					File destpath = new File(path, "");
					destpath.mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					try {
						// Paths containing "mask" are saved lossless as PNG to keep exact pixel
						// values. Others are saved as JPEG at quality 100.
						if (chosenPhoto.contains("mask")) bmp.compress(CompressFormat.PNG, 100, out);
						else {
							try {
								bmp.compress(CompressFormat.JPEG, 100, out);
							} catch (IllegalStateException e) {
								// Compress throws IllegalStateException, for example on a recycled
								// bitmap. In that case the image is reloaded with force_load and
								// written at quality 99 into the same open stream.
								bmp = loadScaledBitmap(new File(chosenPhoto), size, chosenPhoto + "scale" + size, true);
								if (null == bmp || bmp.isRecycled()) {
									AppLogger.error("bmp", "recycleeeedddddddd");
									return null;
								}
								bmp.compress(CompressFormat.JPEG, 99, out);
							}
						}
					} finally {
						out.close();
					}
				} catch (FileNotFoundException e) {
					AppLogger.error("scaleImg", "File not found");
					file = null;
				} catch (IOException e) {
					AppLogger.error("scaleImg", "IO problem");
					file = null;
				}
			} else {
				AppLogger.error("ImageUtils", "Error decoding " + chosenPhoto);
				file = null;
			}
		}
		return file;
	}

	/** Returns true if there is a need to apply bitmap rescale */
	private static boolean needsResize(String chosenPhoto, int reqsize) {
		// Starts true so a missing file reports that a resize is needed. A file whose larger side
		// is at most reqsize reports false.
		boolean need_resize = true;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {
			decodeBoundsClosing(new FileInputStream(chosenPhoto), options);
		} catch (FileNotFoundException e) {
			AppLogger.error("ImageUtils", "File not found " + chosenPhoto);
			return need_resize;
		}

		int height = options.outHeight;
		int width = options.outWidth;
		int max_size = Math.max(height, width);
		if (max_size <= reqsize) need_resize = false;
		return need_resize;
	}

	/**
	 * Decodes an image from a file, sampled down so that its larger side is about 3000 pixels at most
	 *
	 * @param path the file path of the image to decode
	 * @param max_size only logged
	 *
	 * @return the decoded bitmap, null on error
	 */
	public static Bitmap decodeScaledBitmap(final String path, final int max_size) {
		final File image = new File(path);
		Bitmap b = null;
		try {
			// The sample target is fixed at 3000 px; max_size is only logged.
			int scale = getSampleSize(image, 3000);
			AppLogger.debug("ImageUtils", "scale = " + scale + ", max size = " + max_size);
			try {
				b = decodeSampled(image, scale);
			} catch (OutOfMemoryError e) {
				// The out-of-memory retry doubles the sample size. If that also fails with an
				// exception, the outer catch returns null.
				b = decodeSampled(image, scale * 2);
				AppLogger.error("ImageUtils", "OUT OF MEMORY b = " + b);
			}

		} catch (Exception e) {
			AppLogger.errorWithCause("ImageUtils",e.getMessage(), e);
		}
		return b;
	}


	/**
	 * Crop original image to the exact center size, adjusting scale to fill desired size
	 * @param chosenPhoto
	 * @param path
	 * @param out_filename
	 * @param width
	 * @param height
	 */
	public static void scaleAndCropImage(String chosenPhoto, File path, String out_filename, int width, int height) {

		// Returns early when the file already has the exact target size, leaving no output file
		// written.
		Point orig_size = getImageSize(chosenPhoto);
		if (orig_size.x == width && orig_size.y == height) {
			AppLogger.debug("ImageUtils", "nothing to do here!");
			return;
		}
		AppLogger.debug("ImageUtils", "scale image orig "+width+"x"+height+" - "+orig_size.x+"x"+orig_size.y);
		// The smaller ratio makes the scaled image cover the target box on both sides. Example:
		// 4000x3000 to 1000x1000 gives min(4, 3) = 3, so size = round(4000/3) = 1333 and the image
		// becomes 1333x1000.
		float size_multiplier = Math.min(orig_size.x/(float)width, orig_size.y/(float)height);

		int size = Math.round(Math.max(orig_size.x, orig_size.y)/size_multiplier);
		AppLogger.debug("ImageUtils", "origsizew / size = "+orig_size.x/size_multiplier+" origsizeh / size = "+orig_size.y/size_multiplier);
		// The exact match only holds when the aspect ratios agree. Example: 2000x1000 to 1000x500
		// gives 1000 and 500 exactly, so a plain scale to 1000 writes the output directly.
		if (orig_size.x/size_multiplier == width
				&& orig_size.y/size_multiplier == height) {
			AppLogger.debug("ImageUtils", "only scaling image exact " + chosenPhoto);
			scaleImage(chosenPhoto, path, out_filename, size, true);
		} else {
			// Otherwise it scales into a temporary file next to the output, then center-crops that
			// file into out_filename.
			String temp_resize = out_filename + "_tmp_resize";
			scaleImage(chosenPhoto, path, temp_resize, size, true);
			AppLogger.debug("ImageUtils", "crop image exact " + chosenPhoto + " from " + orig_size.x + "x" + orig_size.y + " to " + width + "x" + height + " tmp " + path + "/" + temp_resize + " size " + size + " out " + path + "/" + out_filename);
			CompressFormat compress_format;
			if (chosenPhoto.contains("mask")) {
				AppLogger.debug("ImageUtils", "crop MASK");
				compress_format = CompressFormat.PNG;
			} else compress_format = CompressFormat.JPEG;
			cropImageFile(path + "/" + temp_resize, width, height, path + "/" + out_filename, compress_format);
		}
	}

	/** Crop original image path to file output path with the size set
	 * @param in_file_path minimum size of at least the cropped size
	 * */

	private static void cropImageFile(String in_file_path, int width, int height, String out_file_path, CompressFormat compress_format) {
		// Cuts the centered width x height region from the input and writes it in the given format
		// at full opacity and quality 100. It writes nothing when the input can't be decoded.
		AppLogger.debug("ImageUtils", "crop infile "+in_file_path+" out "+out_file_path+" "+width+"x"+height);
		// The bound is the larger target side, so a bigger input is loaded at most that large
		// before cropping.
		Bitmap bmp = BitmapLoader.loadBoundedBitmap(new File(in_file_path), Math.max(width, height));
		if (null == bmp) {
			AppLogger.error("ImageUtils", "ERROR "+in_file_path+" not valid image w:"+width+" h:"+height);
			return;
		}
		AppLogger.debug("ImageUtils", "crop image " + in_file_path);
		AppLogger.debug("ImageUtils", "from " + bmp.getWidth() +"x"+bmp.getHeight());
		AppLogger.debug("ImageUtils", "to "+width+"x"+height);
		AppLogger.debug("ImageUtils", "saved to "+out_file_path);

		Bitmap cropped_bitmap;
		if (bmp.getWidth() == width && bmp.getHeight() == height) {
			cropped_bitmap = bmp;
		} else if (bmp.getWidth() >= width && bmp.getHeight() >= height) {
			int x = (bmp.getWidth() - width)/2;
			int y = (bmp.getHeight() - height)/2;
			AppLogger.debug("ImageUtils", "crop bitmap bmpw "+bmp.getWidth()+" bmph "+bmp.getHeight()+" x "+x+" y "+y+" w "+width+" h "+height);
			cropped_bitmap = BitmapLoader.cropBitmap(bmp, x, y, width, height);
		} else {
			// The image is smaller in at least one side, so it is drawn centered onto a new
			// target-sized ARGB_8888 bitmap.
			cropped_bitmap = BitmapLoader.createBitmap(null, width, height, Config.ARGB_8888);
			Canvas canvas = new Canvas(cropped_bitmap);
			// For drawing in its center
			AppLogger.debug("ImageUtils", "cropped_bitmap "+cropped_bitmap);
			// An offset goes negative when only one side is smaller. Example: 1200x800 into
			// 1000x1000 gives x = -100 and y = 100, so the wider sides are clipped by the canvas.
			int x = (width - bmp.getWidth())/2;
			int y = (height - bmp.getHeight())/2;
			Rect dest = new Rect(x, y, x + bmp.getWidth(), y + bmp.getHeight());
			AppLogger.debug("ImageUtils", "crop rect dest "+dest);
			canvas.drawBitmap(bmp, null, dest, null);
		}
		saveBitmap(cropped_bitmap, new File(out_file_path), 255, compress_format, 100);
		AppLogger.debug("ImageUtils", "crop successful");
	}

	/**
	 * Scales an image to a standard size, keeping aspect ratio only if the image is bigger than
	 * the size, not upscaling small images
	 *
	 * @param chosenPhoto              original image
	 * @param path                     path of destination
	 * @param filename                 destine file name
	 * @param size                     max measure of the new file
	 */
	public static void scaleImageTo(String chosenPhoto, File path, String filename, int size) {
		// Scales with upscaling off, so images smaller than size keep their size.
		scaleImage(chosenPhoto, path, filename, size, false);
	}

	/**
	 * The PNG/JPEG choice follows the "mask" substring. allow_resize is always false here, so an
	 * out-of-memory decode is rethrown to the caller.
	 */
	private static void scaleImage(String chosenPhoto, File path, String filename, int size, boolean allow_upscale) {
		if (chosenPhoto.contains("mask")) {
			AppLogger.debug("ImageUtils", "scale MASK");
			scaleImage(chosenPhoto, path, filename, size, CompressFormat.PNG, false, allow_upscale);
		} else scaleImage(chosenPhoto, path, filename, size, CompressFormat.JPEG, false, allow_upscale);
	}

	/**
	 * Fills in full opacity, 255.
	 */
	private static void scaleImage(String chosenPhoto, File path, String filename, int size, CompressFormat compress_format, boolean allow_resize, boolean allow_upscale) {
		scaleImage(chosenPhoto, path, filename, size, compress_format, 255, allow_resize, allow_upscale);
	}

	/** Uses max size to resize to the new output bitmap
	 *
	 * @param chosenPhoto input image
	 * @param path output path folder
	 * @param filename out filename
	 * @param size max size
	 * @param compress_format output format
	 * @param alpha 0(transparent)-255(opaque) 255 default
	 * @param allow_resize if true allow scale bitmap of image
	 * @param allow_upscale if true allow upscale image
	 */
	public static void scaleImage(String chosenPhoto, File path, String filename, int size, CompressFormat compress_format, int alpha, boolean allow_resize, boolean allow_upscale) {

		File file = new File(path, filename);
		AppLogger.debug("ImageUtils", "Scale maximizing " + chosenPhoto + " size " + size + " to " + path + "/" + filename + " format " + compress_format + " alpha " + alpha);

		// The bitmap comes back already rotated per EXIF, apart from "mask" paths.
		final Bitmap bmp = loadResizedBitmap(chosenPhoto, size, allow_resize, allow_upscale);
		if (null != bmp) {
			AppLogger.debug("ImageUtils", "scaledddd maxim " + chosenPhoto + " to scale " + size +" w" + bmp.getWidth() + " h" +bmp.getHeight());
			boolean ok = saveBitmap(bmp, file, alpha, compress_format, 100);
			if (!ok) {
				// If the first save fails, it reloads with force_load and saves at quality 92. A
				// null reload makes saveBitmap return false, which is only logged.
				Bitmap bmp2 = loadScaledBitmap(new File(chosenPhoto), size, chosenPhoto + "scale" + size, true);
				if (null == bmp2 || bmp2.isRecycled()) {
					AppLogger.error("bmp", "recycled");
				}
				saveBitmap(bmp2, file, alpha, compress_format, 92);
			}
			// The pixels were already rotated when loaded, so the JPEG orientation tag is reset to
			// normal to stop viewers from rotating them again.
			if (compress_format.equals(CompressFormat.JPEG))
				ImageUtils.writeExifOrientation(String.valueOf(ExifInterface.ORIENTATION_NORMAL), file.getAbsolutePath());
		} else {
			AppLogger.error("ImageUtils", "Error decoding " + chosenPhoto);
		}
	}

	/** Return true if bitmap was successfully saved */
	private static boolean saveBitmap(Bitmap bmp, File out_file, int alpha, CompressFormat compress_format, int compress_quality) {
		// True only when compress succeeds and the stream closes without error. A null bitmap, a
		// failed or throwing compress, or a missing folder all give false.
		boolean saved = false;
		try {
			// The finally below closes this stream on each early return as well.
			final FileOutputStream out = new FileOutputStream(out_file);
			try {
				// Alpha below 255 writes the bitmap returned by AppLogger.withAlpha instead, and a
				// null from it counts as failure.
				if (alpha < 255) {
					Bitmap alpha_bitmap = AppLogger.withAlpha(bmp, alpha);
					if (null != alpha_bitmap) {
						try {
							if (!alpha_bitmap.compress(compress_format, compress_quality, out))
								return saved;
						} catch (IllegalStateException e) {
							AppLogger.errorWithCause("ImageUtils", "ERROR compress!! bmp " + bmp + " cf " + compress_format + " cq " + compress_quality + " out " + out_file, e);
							return saved; }
					} else {
						return saved;
					}
				} else {
					if (null != bmp) {
						try {
							if (!bmp.compress(compress_format, compress_quality, out))
								return saved;
						} catch (IllegalStateException e) {
							AppLogger.errorWithCause("ImageUtils", "ERROR compress!! bmp " + bmp + " cf " + compress_format + " cq " + compress_quality + " out " + out_file, e);
							return saved;
						}
					} else {
						return saved;
					}
				}
				AppLogger.debug("ImageUtils", "saved bitmap" + bmp + " to " + out_file.getAbsolutePath() + " format " + compress_format + " quality " + compress_quality);
			} finally {
				out.close();
			}
			saved = true;
		} catch (FileNotFoundException e) {
			AppLogger.error("scaleImg", "File not found");
		} catch (IOException e) {
			AppLogger.error("scaleImg", "File IO exception");
		}
		return saved;
	}

	/**
	 * Copies the raw orientation string. When the source has no tag it is null, and the target is
	 * rewritten without setting one.
	 */
	public static void copyExifOrientation(String old_photo, String new_photo) {
		try {
			String exif_orientation = new ExifInterface(old_photo).getAttribute(ExifInterface.TAG_ORIENTATION);
			ImageUtils.writeExifOrientation(exif_orientation, new_photo);
			AppLogger.debug("ImageUtils", "transfering exif " + exif_orientation + " to " + new_photo);
		} catch (IOException e) {
			AppLogger.error("ImageUtils", "EXIF orientation failed old:"+old_photo+" new:"+new_photo);
			AppLogger.printException(e);
		}
	}

	/** Writes the exif orientation tag to the new photo */
	public static void writeExifOrientation(String exif_orientation, String new_photo) {
		try {
			ExifInterface new_exif = new ExifInterface(new_photo);
			if (null != exif_orientation) {
				AppLogger.debug("ImageUtils", "orientation "+exif_orientation);
				new_exif.setAttribute(ExifInterface.TAG_ORIENTATION, exif_orientation);
			}
			// saveAttributes rewrites the file, so this runs even when there is no orientation to
			// set.
			new_exif.saveAttributes();
		} catch (IOException e) {
			AppLogger.error("ImageUtils", "set EXIF orientation failed orient:"+exif_orientation+" new:"+new_photo);
			AppLogger.printException(e);
		}
	}

	/**
	 * On a missing file the bounds keep their default of 0, so the size test yields false before
	 * any EXIF flip.
	 */
	public static boolean isLandscape(String chosen_photo) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {
			decodeBoundsClosing(new FileInputStream(new File(chosen_photo)), options);
		} catch (FileNotFoundException e) {
			AppLogger.error("scaleImg", "File not found");
			AppLogger.printException(e);
		}

		int orient = 0;
		ExifInterface exif_reader = null;
		try {
			exif_reader = new ExifInterface(chosen_photo);
			orient = exif_reader.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
		} catch (IOException e) {
			AppLogger.error("exif", "Error in exif reader");
		}

		boolean is_landscape = options.outWidth > options.outHeight;
		// EXIF 90 and 270 rotations swap the displayed sides. For example, 4000x3000 with
		// ROTATE_90 reports not landscape.
		if (orient == ExifInterface.ORIENTATION_ROTATE_90 || orient == ExifInterface.ORIENTATION_ROTATE_270) {
			is_landscape = !is_landscape;
		}
		return is_landscape;
	}

	public static void downloadImage(Context context, String url, String filename, Runnable post_execute) {
		// The task keeps only the application context. The callback runs after the copy and only
		// when it succeeded.
		ImageSaveTask task = new ImageSaveTask(context.getApplicationContext(), filename, post_execute);
		task.execute(url);
	}

	/** Returns the cache hash of the image */
	public static String getImageHash(String image) {
		// Takes the first four characters of the hash. If the hash is null or too short, it falls
		// back to hashCode plus "000", which always has at least four characters (hashCode 7 gives
		// "7000").
		String hash = HashUtils.hash(image);
		if (null == hash || hash.length() < 4) {
			hash = image.hashCode()+"000";
		}
		return hash.substring(0, 4);
	}

	/**
	 * Valid only when the file exists and its decoded bounds are both positive. Each failure is
	 * both logged and sent through AppLogger.report.
	 */
	public static boolean isValidImage(String image_path) {

		boolean valid = false;
		if (!new File(image_path).exists()) {
			AppLogger.error("ImageUtils", "Error " + image_path + " does not exist");
			AppLogger.report("Error! " + image_path + " does not exist");
		} else {
			Point size = getImageSize(image_path);
			if (null == size) {
				AppLogger.error("ImageUtils", "Error obtaining size of " + image_path);
				AppLogger.report("Error in size! " + image_path);
			} else if (size.x > 0 && size.y > 0) {
				valid = true;
			} else {
				AppLogger.error("ImageUtils", "Error in image size of " + image_path + " size " + size.x + "x" + size.y);
				AppLogger.report("Error in size " + image_path + " size: " + size.x + "x" + size.y);
			}
		}
		return valid;
	}

	//SAVE IMAGE FROM URL

	/**
	 * Saves the image of an url or uri to a file in the background and runs the callback on success
	 */
	public static class ImageSaveTask extends
			AsyncTask<String, Void, File> {

		/**
		 * Application context from downloadImage, used to reach the content resolver in the
		 * background.
		 */
		@SuppressLint("StaticFieldLeak")
		private Context context;
		/**
		 * Destination file path, given as a plain path string.
		 */
		private String fileName;

		/**
		 * Optional; runs on the main thread after a successful copy.
		 */
		private Runnable callback;

		/**
		 * Runs on the AsyncTask worker thread; only the first URL argument is used.
		 */
		@Override
		protected File doInBackground(String... params) {
			return downloadFile(params);
		}

		/**
		 * Runs on the main thread with the doInBackground result.
		 */
		@Override
		protected void onPostExecute(File result) {
			runCallback(result);
		}

		/**
		 * Constructor
		 *
		 * @param c
		 *            The context
		 */
		public ImageSaveTask(Context c, String fileName, Runnable callback) {
			this.context = c;
			this.fileName = fileName;
			this.callback = callback;
		}

		/**
		 * Returns the destination file only when the copy reports success. A NullPointerException,
		 * for instance from a null URL, is logged and gives null.
		 */
		protected File downloadFile(String... params) {

			try {

				File file = new File(this.fileName);

				boolean successful = ImageUtils.saveImageFromUri(context, params[0], fileName);

				if (successful)
					return file;

			} catch (NullPointerException e) {
				AppLogger.printException(e);
			}
			return null;
		}

		protected void runCallback(File result) {
			// A null result means failure, and then no callback runs.
			if (result != null && this.callback != null) {
				this.callback.run();
			}
		}

	}

	/** Save an image from uri, from http or uri, return true if successful */
	public static boolean saveImageFromUri(Context context, String uri, String filename) {
		// A URL starting with "http", which includes https, goes through HttpDownloader. Two
		// listed content authorities are read as a stream, and every other URI is read through a
		// file descriptor.
		boolean correct;
		if (uri.startsWith("http")) {
			correct = HttpDownloader.download(uri, filename);
		} else {
			if (uri.startsWith("content://com.google.android.gallery3d")
					|| uri.startsWith("content://com.microsoft.skydrive.content.external")) {
				correct = copyUriStream(context, uri, filename);
			} else if (uri.startsWith("content://com.google.android.apps.photos.content")
					|| uri.startsWith("content://com.android.providers.media.documents")
					|| uri.startsWith("content://com.google.android.apps.docs.storage")) {
				// This branch and the final else do the same thing.
				correct = copyUriDescriptor(context, uri, filename);
			} else {
				correct = copyUriDescriptor(context, uri, filename);
			}
		}
		return correct;
	}

	/**
	 * Copies all bytes from a content URI into filepath. Any exception is logged and returns
	 * false, since copied is never set to true.
	 */
	protected static boolean copyUriStream(Context context, String uripath, String filepath) {
		BufferedOutputStream outStream = null;
		InputStream inputStream = null;
		boolean copied = false;

		try {
			inputStream = context.getContentResolver().openInputStream(Uri.parse(uripath));

			outStream = new BufferedOutputStream(new FileOutputStream(filepath));

			// Copies in 2048-byte chunks until read returns -1 at end of stream.
			byte[] buf = new byte[2048];

			int len;
			while ((len = inputStream.read(buf)) > 0) {
				outStream.write(buf, 0, len);
			}
			inputStream.close();
			outStream.close();
			// The finally below closes both streams again; Closeable.close on an already closed
			// stream has no effect, and after a failure mid-copy it releases them.
			return true;
		}
		catch (FileNotFoundException ex) {
			AppLogger.errorWithCause("ImageUtils","File not found " + filepath, ex);
		}
		catch (Exception e)
		{
			AppLogger.errorWithCause("ImageUtils","Exception " + filepath+" uri "+ uripath, e);
		}
		finally {
			closeQuietly(outStream);
			closeQuietly(inputStream);
		}
		return copied;
	}

	/**
	 * Opens the URI as a read-only file descriptor and copies its bytes into filepath. It returns
	 * true only when the whole copy completes, and false on any exception.
	 */
	protected static boolean copyUriDescriptor(Context context, String uripath, String filepath) {
		FileInputStream inputStream = null;
		BufferedInputStream reader;
		BufferedOutputStream outStream = null;
		ParcelFileDescriptor parcelFileDescriptor = null;
		boolean copied = false;

		try {
			Uri photouri = Uri.parse(uripath);
			AppLogger.debug("ImageUtils","photo stringuri "+uripath+" Uri "+photouri.getPath() + " authority "+photouri.getAuthority());

			// The resolver may return null here; the resulting NullPointerException is caught by
			// the generic handler and yields false.
			parcelFileDescriptor = context.getContentResolver().openFileDescriptor(photouri, "r");

			FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

			inputStream = new FileInputStream(fileDescriptor);
			reader = new BufferedInputStream(inputStream);
			outStream = new BufferedOutputStream(new FileOutputStream(filepath));
			byte[] buf = new byte[2048];
			int len;

			while ((len = reader.read(buf)) > 0) {
				outStream.write(buf, 0, len);
			}

			// Flushes and closes before returning true so the destination file is complete when
			// the callback reads it.
			outStream.flush();
			outStream.close();
			inputStream.close();

			AppLogger.debug("ImageUtils", "Saved photo " + filepath + " from uri " + uripath);

			return true;
		}
		catch (FileNotFoundException ex) {
			AppLogger.errorWithCause("ImageUtils","File not found uri "+uripath + " dest "+filepath, ex);
		}
		catch (Exception e)
		{
			AppLogger.errorWithCause("ImageUtils","Exception uri "+uripath + " dest "+filepath, e);
		}
		finally {
			// Closes the output, the input and then the parcel descriptor, each null-tolerant, on
			// both success and failure.
			closeQuietly(outStream);
			closeQuietly(inputStream);
			closeQuietly(parcelFileDescriptor);
		}
		return copied;
	}
}
