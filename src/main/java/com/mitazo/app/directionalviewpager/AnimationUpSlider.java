/*
 * Draws an arrow bitmap fixed at the bottom centre. During every fourth second of elapsed time it
 * also draws a second copy that climbs two pixels and fades three alpha steps per frame. Motion
 * state stays in yPosition, alpha and phase between frames, and onDraw calls invalidate each time
 * so it keeps redrawing.
 */
package com.mitazo.app.directionalviewpager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.mitazo.app.R;

public class AnimationUpSlider extends View {
	private long startTime = 0;
	private long currentTime = 0;
	
	private Bitmap arrowBitmap;
	private Paint paint;
	private int yPosition = 0;
	private int alpha = 255;
	private int phase = 0; 

	public AnimationUpSlider(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arrow);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
	}

	public AnimationUpSlider(Context context) {
		super(context);
		arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arrow);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (startTime == 0) {
			startTime = System.currentTimeMillis();
        }
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// initialization
		if (yPosition == 0) {
			// The first frame moves the copy's start to the bottom edge, since a zero yPosition
			// means the canvas height is not yet known.
			yPosition = canvas.getHeight();
		}

		// drawing base position
		canvas.drawBitmap(arrowBitmap, canvas.getWidth() / 2 - arrowBitmap.getWidth() / 2, canvas.getHeight() - arrowBitmap.getHeight(), null);

		currentTime = System.currentTimeMillis();

        // Counts whole elapsed seconds. Because 60 is a multiple of 4, this passes at seconds 0,
        // 4, 8 and so on, while second 9 gives 1 and resets.
        if ((int)((currentTime - startTime) / 1000) % 60 % 4 == 0) {
			
        	if (yPosition == canvas.getHeight() || phase == 20) {
				yPosition-= 2;
				alpha -= 3;
				
				// Reaching the arrow's height sets phase 0, and yPosition no longer equals the
				// height, so the copy stays hidden until the reset branch. Example: a height of
				// 800 gives 780 and alpha 225 after ten frames.
				if (yPosition <= arrowBitmap.getHeight()) {
					alpha = 255;
					phase = 0;
				} else {
					phase = 20;
				}
				
				if (phase == 20) {
					RectF rectangle = new RectF();

					rectangle.set(canvas.getWidth() / 2 - arrowBitmap.getWidth() / 2, yPosition - arrowBitmap.getHeight(), canvas.getWidth() / 2 + arrowBitmap.getWidth() / 2, yPosition);
		            paint.setAlpha(alpha);
					canvas.drawBitmap(arrowBitmap, null, rectangle, paint);
				}	
			}
		} else {
			yPosition = canvas.getHeight();
			alpha = 255;
		}
		invalidate();		
	}
}
