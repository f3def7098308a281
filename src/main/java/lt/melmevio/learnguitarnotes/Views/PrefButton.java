/*
 * Draws a rounded-rectangle button on a canvas it does not own and tracks its touch state from
 * coordinates passed in by the caller. The caller forwards each touch through onTouchEvent,
 * redraws when it returns true, and calls onDraw. onDraw picks the pressed, enabled or idle color
 * and lays out an optional image above a centered label.
 */
package lt.melmevio.learnguitarnotes.Views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class PrefButton {
	private static final int prefsButtonColor = Color.rgb(108, 34, 31);
	private static final int prefsButtonDownColor = Color.rgb(66, 19, 17);
	private static final int prefsButtonOnColor = Color.rgb(219, 67, 60);
	
	private RectF bounds;
	private float cornerRadius;
	
	private Paint bgPaint;
	
	private String text;
	private Bitmap image;
	private Paint textPaint;
	private Rect textBounds = new Rect();
	
	private boolean receivedDown = false;
	private boolean touched = false;
	
	private boolean enabled = false;	
	
	
	private View.OnClickListener onClick;
	
	
	public PrefButton(float sx, float sy, float ex, float ey, float cornerRadius, float margin){
		// The margin insets only the left and top edges; the right and bottom edges stay at ex and
		// ey.
		this.bounds = new RectF(sx + margin, sy + margin, ex, ey);		
		this.cornerRadius = cornerRadius;
		bgPaint = new Paint();
		bgPaint.setAntiAlias(true);
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE); 
	}
	
	public void setOnClickListener(View.OnClickListener onClick){
		this.onClick = onClick;
	}
	
	public void setEnabled(boolean enabled){
		this.enabled = enabled;
	}
	
	public void setText(String text, float textSize){
		this.text = text;
		textPaint.setTextSize(textSize);
	}
	
	public void setImage(Bitmap image){
		this.image = image; 
		
		
		float newW;
		float newH;
		// The aspect ratio is kept. Wide images are fit to the button width less two corner radii,
		// and others to two thirds of the height less three radii. For example, a 200 by 100 image
		// in a 130 wide button with radius 10 becomes 110 by 55.
		if (image.getWidth() > image.getHeight()){
			float whRate = (float)image.getHeight() / image.getWidth();
			newW = this.bounds.width() - 2 * this.cornerRadius;
			newH = newW * whRate;
		}
		else{ 
			float whRate = (float)image.getWidth() / image.getHeight();
			newH = (this.bounds.height() * 2f / 3) - 3 * this.cornerRadius;
			newW =  newH * whRate;
		}
		this.image = Bitmap.createScaledBitmap(image, (int) newW, (int) newH, true);
	}

	/**
	 * Returns whether the pressed look changed, so the caller knows to redraw. A click needs a
	 * down inside followed by an up inside; an up or cancel outside forgets the down.
	 */
	public boolean onTouchEvent(int action, float x, float y){
		boolean changed = false;
		boolean touch = false;
		if (x >= bounds.left && x <= bounds.right && y >= bounds.top && y <= bounds.bottom){
			if (action == MotionEvent.ACTION_DOWN|| action == MotionEvent.ACTION_MOVE)
				touch = true;
			else {
				if (receivedDown && action == MotionEvent.ACTION_UP) if (onClick != null) {
					// The listener receives null, as no View stands behind this button.
					onClick.onClick(null);
					receivedDown = false;
				}
			}
			if (action == MotionEvent.ACTION_DOWN)
				receivedDown = true;
		}
		else {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				receivedDown = false;
		}
		changed = touch != touched;
		touched = touch;
		return changed;
	}
	
	public void onDraw(Canvas canvas){
		// Pressed takes priority over enabled.
		if (touched) bgPaint.setColor(prefsButtonDownColor);
		else if (enabled) bgPaint.setColor(prefsButtonOnColor);
		else bgPaint.setColor(prefsButtonColor);
		
		canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, bgPaint);
		float textOffset = 0;
		if (image != null){
			canvas.drawBitmap(image, 
					bounds.left + (bounds.width() - image.getWidth()) / 2f, 
					bounds.top + cornerRadius, null);
			// With height 150, radius 10 and image height 50, the offset is 90, and the text
			// centers 120 below the top, in the space below the image.
			textOffset =  (bounds.height() - 2 *cornerRadius + image.getHeight()) / 2;
		}
		
		
		drawCenteredText(canvas, bounds.centerX(), bounds.top + textOffset+(bounds.height()-textOffset)/2);
	}
	
	private void drawCenteredText(Canvas canvas, float x, float y){
		// text must have been set through setText before the first draw.
		textPaint.getTextBounds(text, 0, text.length(), textBounds);
		x -= textBounds.exactCenterX();
		y -= textBounds.exactCenterY(); 
		canvas.drawText(text, x, y, textPaint);
		 
	}
}
