/*
 * An image view that shows the cached "background" drawable and sizes itself from that drawable's
 * proportions during measurement. Each constructor loads the drawable through the DrawableCache
 * singleton. onMeasure picks a size from the spec sizes and the drawable's intrinsic size, and
 * falls back to the standard ImageView measurement if anything throws.
 */
package com.dradebex.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import android.widget.ImageView;

import com.dradebex.utils.DrawableCache;

public class BackgroundImageView extends ImageView {

	public BackgroundImageView(Context context) {
		super(context);
        setBackGround(context);
	}

	public BackgroundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
        setBackGround(context);
	}

	public BackgroundImageView(Context context, AttributeSet attrs, int i) {
		super(context, attrs, i);
        setBackGround(context);
	}

	private void setBackGround(Context context) {
		setImageDrawable(DrawableCache.getInstance().loadDrawable(context, "background"));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			Drawable d = getDrawable();

			if (d == null) {
				setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
			} else {
				int width = View.MeasureSpec.getSize(widthMeasureSpec);
				int height = View.MeasureSpec.getSize(heightMeasureSpec);

				// With both spec sizes zero there is nothing to scale from, so the view measures
				// zero by zero.
				if (height == 0 && width == 0) {
					setMeasuredDimension(width, height);
				} else if (height == 0) {
					// derive the missing height from the drawable's aspect ratio
					// Example: width 1080 with a 1920x1080 drawable gives 1080*1080/1920 = 607
					// after integer division.
					int img_h = (width * d.getIntrinsicHeight()) / d.getIntrinsicWidth();
					setMeasuredDimension(width, img_h);
				} else if (width == 0) {
					// derive the missing width from the drawable's aspect ratio
					int w = (height * d.getIntrinsicWidth()) / d.getIntrinsicHeight();
					setMeasuredDimension(w, height);
				} else {
					// These are the sizes from the incoming specs.
					int viewWidth = width;
					int viewHeight = height;
					int imgWidth = d.getIntrinsicWidth();
					int imgHeight = d.getIntrinsicHeight();
					// When the view is taller than the image but not wider, the width grows by the
					// same number of pixels as the height difference; view 800x1200 with a
					// 1000x1000 image measures 1200x1200.
					if (viewHeight > imgHeight && viewWidth <= imgWidth) {
						int difHeight = viewHeight - imgHeight;
						int adaptedWidth = imgWidth + difHeight;
						setMeasuredDimension(adaptedWidth, viewHeight);
					} else if (viewWidth > imgWidth && viewHeight <= imgHeight) {
						int difWidth = viewWidth - imgWidth;
						int adaptedWidth = imgWidth + difWidth;
						setMeasuredDimension(adaptedWidth, viewHeight);
					} else {
						float dw = d.getIntrinsicWidth();
						float dh = d.getIntrinsicHeight();
						float rd = dw / dh;

						float vw = View.MeasureSpec.getSize(widthMeasureSpec);
						float vh = View.MeasureSpec.getSize(heightMeasureSpec);
						float rv = vw / vh;

						// Otherwise the ratios decide. An image narrower in ratio than the view
						// keeps the spec width and scales the height; view 1000x500 (ratio 2) with
						// a 1.5 image gives 1000x666.
						if (rd < rv) {
							int mw = View.MeasureSpec.getSize(widthMeasureSpec);
							int mh = (int) (mw / rd);
							setMeasuredDimension(mw, mh);
						} else {
							int mh = View.MeasureSpec.getSize(heightMeasureSpec);
							int mw = (int) (mh * rd);
							setMeasuredDimension(mw, mh);
						}
					}
				}
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
