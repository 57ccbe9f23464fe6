/*
 * Image view that, besides drawing its image, can mark itself as selected by outlining the image's
 * on-screen bounds. onDraw maps the rectangle 0,0,imageWidth,imageHeight through the current image
 * matrix into view coordinates and pads it by 10 pixels for the selection box. It then either
 * hands that box to a close view or draws a dashed border with remove and edit icons centred on
 * the image's top corners. Many public fields hold transform and gesture state that other classes
 * set and read. getThumb scales the current bitmap drawable to a thumbnail at most 48dp on its
 * longer side.
 */
package com.obvotra.components.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.effects.MaskManager;

import app.image.GlideHelper;
import app.image.ImageUtils;

import app.resources.ColorRes;
import app.resources.DrawableIds;

import app.util.AppUtils;

public class CustomDrawableView extends AppCompatImageView {

	public MaskManager.MaskEntry mask;

	Paint fillPaint;

	ColorMatrix colorMatrix;

	Paint paint;
	Canvas canvas;

	public boolean selected = false;
	public boolean hasImage = false;

	public Bitmap sourceBitmap;
	private Bitmap bufferBitmap;

	RectF selectionRect = new RectF();
	public RectF imageRect;
	public int imageWidth;
	public int imageHeight;

	private SelectionCloseView closeView = null;

	private boolean showBorder = false;
	private boolean showRemoveButton = false;
	private boolean showEditButton = false;

	Paint borderPaint = new Paint();
	private Bitmap removeButtonBitmap;
	private Bitmap editButtonBitmap;

	public int alpha = 255;
	public int zoomLevel = 1;
	public int sampleSize = 1;
	public float scale = 1;
	public float translateX = 0;
	public float translateY = 0;
	public int offsetX = 0;

	public float pivotScaleX = 1;
	public float pivotScaleY = 1;
	public float startScale = 1;
	public float endScale = 1;


	public float scaleX = 1;
	public float scaleY = 1;

	public float rotation = 0;

	public int activePointerId = -1;

	public Matrix matrix;

	Paint overlayPaint = new Paint();

	final int backgroundColor = 0xFF0011AA;

	public CustomDrawableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints(context);
	}

	private void initPaints(Context context) {
		canvas = new Canvas();
		paint = new Paint();

		overlayPaint.setARGB(125, 75, 75, 75);
		overlayPaint.setAntiAlias(true);

		borderPaint.setColor(context.getResources().getColor(ColorRes.dashed_line_cdv_color));
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(AppUtils.dpToPx(context, 2));
		// Dash pattern of 10 pixels drawn followed by 20 pixels skipped.
		borderPaint.setPathEffect(new DashPathEffect(new float[] { 10, 20 }, 0));

		matrix = new Matrix();
		matrix.setScale(1, 1);
		matrix.setRotate(0f);

		fillPaint = new Paint();
		colorMatrix = new ColorMatrix();

		removeButtonBitmap = GlideHelper.decodeResource(context, DrawableIds.remove_btn);
		editButtonBitmap = GlideHelper.decodeResource(context, DrawableIds.edit_btn);
	}

	public Bitmap getThumb() {
		Bitmap src;
		// Assumes the drawable is a BitmapDrawable; any other drawable type makes this cast throw.
		BitmapDrawable b = (BitmapDrawable) super.getDrawable();
		if (b != null)
			src = b.getBitmap();
		else
			src = null;

		if (src == null)
			return null;
		int thumb_width = AppUtils.dpToPx(getContext(), 48);
		int thumb_height = AppUtils.dpToPx(getContext(), 48);

		Bitmap back;
		if (src.getWidth() >= src.getHeight()){

			// The integer arithmetic divides before multiplying, so results are truncated. With
			// 48dp at 96 pixels and a 1000x500 bitmap, 9600/1000 gives 9, times 500 gives 4500,
			// and over 100 gives 45 instead of 48. The longer side keeps the full 48dp.
			thumb_height = AppUtils.dpToPx(getContext(), 48) * 100 / src.getWidth() * src.getHeight() / 100;

		}else{

			thumb_width = AppUtils.dpToPx(getContext(), 48) * 100 / src.getHeight() * src.getWidth() / 100;

		}

		back = ImageUtils.resizeBitmap(src, thumb_width, thumb_height);

		return back;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (hasImage) {
			// imageRect starts out null, so it must be assigned before hasImage is set.
			imageRect.set(
					0, 0,
					imageWidth,
					imageHeight);
			// Converts the rectangle from drawable coordinates to view coordinates, so it follows
			// any scaling or translation applied to the image.
			getImageMatrix().mapRect(imageRect);


			if (selected) {
				selectionRect.set(imageRect);
                selectionRect.left -= 10;
                selectionRect.right += 10;
                selectionRect.top -= 10;
                selectionRect.bottom += 10;


				if (showBorder && closeView != null) {
					closeView.setImageRect(selectionRect);
					closeView.invalidate();
				} else {
					if (showBorder)
						canvas.drawRoundRect(imageRect, 10, 10, borderPaint);
					if (showRemoveButton)
						canvas.drawBitmap(removeButtonBitmap, imageRect.left - removeButtonBitmap.getWidth() / 2, imageRect.top - removeButtonBitmap.getHeight() / 2, null);
					if (showEditButton)
						canvas.drawBitmap(editButtonBitmap, imageRect.right - editButtonBitmap.getWidth() / 2, imageRect.top - editButtonBitmap.getHeight() / 2, null);
				}
			}
		}
		// A buffer recycled elsewhere is rebuilt here at the source bitmap's size, which requires
		// sourceBitmap to be non-null; ARGB_8888 is used when the source reports no config.
		if (bufferBitmap != null && bufferBitmap.isRecycled()) {
			Bitmap.Config config = sourceBitmap.getConfig();
			if (config != null)
				bufferBitmap = GlideHelper.createBitmap(getContext(), sourceBitmap.getWidth(), sourceBitmap.getHeight(), config);
			else
				bufferBitmap = GlideHelper.createBitmap(getContext(), sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		}
		super.onDraw(canvas);
	}

	public void setMask(MaskManager.MaskEntry mask) {
		this.mask = mask;
	}
}
