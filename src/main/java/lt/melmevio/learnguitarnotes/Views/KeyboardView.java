/*
 * Draws one octave of a piano keyboard, seven white keys from C to B plus five black keys, labels
 * each key and turns touches into Note clicks. onSizeChanged derives every key size from the view
 * size. onDraw and the touch code share those sizes and the getBlackKeyStartX layout, so a key is
 * hit where it is drawn. Touches update the pressed key indexes that onDraw shades, and
 * highlightCorrect and highlightWrong tint a key. waitForTap switches the view into a mode where
 * the next release fires a plain tap listener instead of a key click.
 */
package lt.melmevio.learnguitarnotes.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import lt.melmevio.learnguitarnotes.MusicModels.Note;

public class KeyboardView extends View {
	
	private float whiteKeyWidth;
	private float whiteKeyHeight;
	private float blackKeyWidth;
	private float blackKeyHeight;
	private float blackKeyCornerRadius;
	private float keyOutlineWidth;
	
	/**
	 * Pressed key indexes, -1 for none. Black keys use the afterWhiteIndex numbering 1, 2, 4, 5,
	 * 6, and at most one of the two names a key at a time.
	 */
	private int whiteKeySelected=-1;
	private int blackKeySelected=-1;
	
	private Note highlightedCorrect;
	private Note highlightedWrong;

	private OnKeyClickListener onKeyClickListener;
	
	private Paint whiteKeyPaint;
	private Paint whiteKeySelectedPaint;
	private Paint	whiteKeyFontPaint;
	private Paint blackKeyPaint;
	private Paint whiteKeyOutlinePaint;
	private Paint blackKeySelectedPaint;
	private Paint blackKeyFontPaint;
	private Paint keyCorrectPaint;
	private Paint keyWrongPaint;
	
	
	/**
	 * While true, touches select no keys; the next release or cancel clears it and fires
	 * onTapListener.
	 */
	private boolean waitingForTap = false;
	private View.OnClickListener onTapListener;
	

	public KeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		Typeface tf = Typeface.createFromAsset(
				context.getAssets(),
				 "fonts/sans.ttf");
		
		whiteKeyPaint = new Paint();
		whiteKeyPaint.setColor(Color.rgb(255, 255, 255));
		
		whiteKeySelectedPaint = new Paint();
		whiteKeySelectedPaint.setColor(Color.rgb(180, 180, 180));
		
		whiteKeyFontPaint = new Paint(Paint.ANTI_ALIAS_FLAG); 
		whiteKeyFontPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		whiteKeyFontPaint.setColor(Color.rgb(0, 0, 0));
		whiteKeyFontPaint.setAntiAlias(true);
		whiteKeyFontPaint.setTypeface(tf);
		whiteKeyFontPaint.setTextSize(20);
		
		blackKeyPaint = new Paint();
		blackKeyPaint.setAntiAlias(true);
		blackKeyPaint.setColor(Color.rgb(50, 50, 50));
		
		whiteKeyOutlinePaint = new Paint();
		whiteKeyOutlinePaint.setColor(Color.rgb(60, 60, 60));
		
		blackKeySelectedPaint = new Paint();
		blackKeySelectedPaint.setAntiAlias(true);
		blackKeySelectedPaint.setColor(Color.rgb(0, 0, 0));
		
		keyCorrectPaint =  new Paint();
		keyCorrectPaint.setColor(Color.argb(150, 0, 160, 0));
		
		keyWrongPaint =  new Paint();
		keyWrongPaint.setColor(Color.argb(150, 160, 0, 0));
		
		blackKeyFontPaint = new Paint(Paint.ANTI_ALIAS_FLAG); 
		
		blackKeyFontPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		blackKeyFontPaint.setColor(Color.rgb(255, 255, 255));
		blackKeyFontPaint.setAntiAlias(true);
		blackKeyFontPaint.setTypeface(tf);
	
		topShadowPaint = new Paint();
	}
	
	public void reset(){
		waitingForTap = false;
		setOnKeyClickListener(null);
		highlightedCorrect = null;
		highlightedWrong = null;
		invalidate();
	}
	
	public void waitForTap(View.OnClickListener listener){
		waitingForTap = true;
		onTapListener = listener;
	}
	
	public void highlightCorrect(Note n){
		highlightedCorrect = n; 
		invalidate();
	}
	
	public void highlightWrong(Note n){
		highlightedWrong = n; 
		invalidate();
	}
	
	public void setOnKeyClickListener(OnKeyClickListener listener){
		onKeyClickListener = listener;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int act = event.getAction();
		// A release or cancel ends tap mode even when no listener is set; other events in this
		// mode are consumed without selecting keys.
		if (waitingForTap){
			if (act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_CANCEL){
				waitingForTap = false;
				if (onTapListener != null) onTapListener.onClick(this);
			}
		}
		else {
			
			float x = event.getX();
			float y = event.getY();
			int whiteKeySel = -1;
			// Black keys are tested first because they overlap the upper part of the white keys.
			int blackKeySel = getSelectedBlackKey(x, y);
			// An x off the keys gives an index outside 0..6, which reports no key.
			if (blackKeySel == -1) whiteKeySel = (int) Math.floor(x / whiteKeyWidth);
			if (act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_CANCEL){
				// Only a release reports a note; a cancel just clears the pressed state below.
				if (onKeyClickListener != null && act == MotionEvent.ACTION_UP){
					if (blackKeySel != -1){
						// Index 1 is the key between C and D and falls through to Cs.
						Note n = Note.Cs;
						if (blackKeySel == 2) n = Note.Ds;
						else if (blackKeySel == 4) n = Note.Fs;
						else if (blackKeySel == 5) n = Note.Gs;
						else if (blackKeySel == 6) n = Note.As;
						onKeyClickListener.onClick(n);
					}
					else {
						if (whiteKeySel >= 0 && whiteKeySel < 7){ 
							onKeyClickListener.onClick(whiteIndexToNote(whiteKeySel));
						}
					}
				}
				// After the gesture ends nothing stays pressed, so the shading is cleared on the
				// next draw.
				whiteKeySel = -1;
				blackKeySel = -1; 
			}
			// Redraw only when the pressed key changes, not on every move event.
			if (this.blackKeySelected != blackKeySel || this.whiteKeySelected != whiteKeySel)
				invalidate();
			this.whiteKeySelected = whiteKeySel;
			this.blackKeySelected = blackKeySel;
		}
		
		// Returning true keeps this view receiving the move and release events of the gesture.
		return true;
	}
	
	private int getSelectedBlackKey(float x, float y){
		// Only the top blackKeyHeight of the view holds black keys; below it every x belongs to a
		// white key.
		if (y <= blackKeyHeight){
			if (isXWithinBlackKey(x, 1))
				return 1;
			if (isXWithinBlackKey(x, 2))
				return 2;
			if (isXWithinBlackKey(x, 4))
				return 4;
			if (isXWithinBlackKey(x, 5))
				return 5;
			if (isXWithinBlackKey(x, 6))
				return 6;
		}
		return -1;
	}
	
	private int noteToWhiteIndex(Note n){
		// -1 never equals a white loop index in onDraw, so null and black-key notes tint no white
		// key; C and any unlisted white note map to 0.
		if (n == null || n.isBlackKey()) return -1;
		else if (n == Note.D) return 1;
		else if (n == Note.E) return 2;
		else if (n == Note.F) return 3;
		else if (n == Note.G) return 4;
		else if (n == Note.A) return 5;
		else if (n == Note.B) return 6;
		return 0;
	}
	private Note whiteIndexToNote(int i){
		if (i == 1) return Note.D;
		else if (i == 2) return Note.E;
		else if (i == 3) return Note.F;
		else if (i == 4) return Note.G;
		else if (i == 5) return Note.A;
		else if (i == 6) return Note.B;
		return Note.C;
	}

	@Override
	public void onDraw(Canvas canvas){
		canvas.drawRect(0, 0, getWidth(), getHeight(), whiteKeyPaint);
		for (int i=0 ;i<7; i++){
			float startX = i * whiteKeyWidth;
			float endX = (i+1) * whiteKeyWidth;
			if (whiteKeySelected == i) canvas.drawRect(startX, 0, endX, getHeight(), whiteKeySelectedPaint);
			
			Paint highlightPaint = null;
			// A correct highlight wins when both highlights point at the same key.
			if (highlightedCorrect != null && noteToWhiteIndex(highlightedCorrect) == i) highlightPaint = keyCorrectPaint; 
			else if (highlightedWrong != null && noteToWhiteIndex(highlightedWrong) == i) highlightPaint = keyWrongPaint;
			if (highlightPaint != null) canvas.drawRect(startX, 0, endX, getHeight(), highlightPaint);
			
			String text = whiteIndexToNote(i).GetShortName();
			
			Rect bounds = new Rect();
			whiteKeyFontPaint.getTextBounds(text, 0, text.length(), bounds);
			// The label is centered horizontally in the key and vertically in the part below the
			// black keys.
			canvas.drawText(text,
					(endX-startX)/2f+startX - bounds.centerX(), 
					blackKeyHeight+(getHeight() - blackKeyHeight)/2f - bounds.centerY(),
					whiteKeyFontPaint);
			
		}
		// Each outline strip is 2 * keyOutlineWidth wide and starts keyOutlineWidth left of a key
		// boundary, so it is centered on that boundary.
		canvas.translate(-keyOutlineWidth, 0);
		for (int i=0 ;i<6; i++){
			canvas.translate(whiteKeyWidth, 0);
			canvas.drawRect(0, 0, 2*keyOutlineWidth, getHeight(), whiteKeyOutlinePaint);
		}
		
		// After the loop the canvas is shifted by 6 * whiteKeyWidth - keyOutlineWidth. With
		// getWidth() equal to 7 * whiteKeyWidth, this shift undoes it exactly, so black keys draw
		// in view coordinates.
		canvas.translate(-getWidth()+keyOutlineWidth+whiteKeyWidth, 0);
		// The first argument is the note id compared with GetId() for highlighting; the second is
		// the boundary after that white key index.
		drawBlackKey (9, 1, canvas);
		drawBlackKey(11, 2, canvas);

		drawBlackKey (2, 4, canvas);
		drawBlackKey (4, 5, canvas);
		drawBlackKey (6, 6, canvas);
		
		canvas.drawRect(0, 0, getWidth(), shadowHeight, topShadowPaint);
		}
	
	private void drawBlackKey(int noteCode, int afterWhiteIndex, Canvas canvas){
		Note n = Note.getById(noteCode);
		float startX = getBlackKeyStartX(afterWhiteIndex);
		float endX = getBlackKeyEndX(afterWhiteIndex);
		Paint bgPaint = blackKeyPaint;
		if (afterWhiteIndex == blackKeySelected) bgPaint = blackKeySelectedPaint;
		// The plain rect squares off the top corners that the round rect rounds, leaving only the
		// bottom corners round.
		canvas.drawRect(startX, 0, endX, blackKeyCornerRadius, bgPaint);
		canvas.drawRoundRect(new RectF(startX, 0, endX, blackKeyHeight), blackKeyCornerRadius, blackKeyCornerRadius, bgPaint);
		
		Paint highlightPaint = null;
		if (highlightedCorrect != null && highlightedCorrect.GetId() == noteCode) highlightPaint = keyCorrectPaint; 
		else if (highlightedWrong != null && highlightedWrong.GetId() == noteCode) highlightPaint = keyWrongPaint;
		// Highlight paints are translucent, so the key color shows through the tint.
		if (highlightPaint != null) {
			canvas.drawRect(startX, 0, endX, blackKeyCornerRadius, highlightPaint);
			canvas.drawRoundRect(new RectF(startX, 0, endX,blackKeyHeight), blackKeyCornerRadius, blackKeyCornerRadius, highlightPaint);
		}
		
		String sharpName = n.GetNameSharp();
		String flatName = n.GetNameFlat();
		
		Rect bounds = new Rect();
		blackKeyFontPaint.getTextBounds(sharpName, 0, sharpName.length(), bounds);
		float x = (endX-startX)/2f+startX - bounds.centerX();
		
		// Both labels use the sharp name's bounds. With height 90 and label height 20, each of the
		// three gaps is 16.67, so the baselines fall at 36.67 and 73.33.
		float spaceBetweenNotes = (blackKeyHeight - bounds.height() * 2f)/3;
		
		float y1 = spaceBetweenNotes + bounds.height();
		float y2 = y1 + spaceBetweenNotes + bounds.height();
		
		canvas.drawText(sharpName, x,y1, blackKeyFontPaint);
		canvas.drawText(flatName, x,y2, blackKeyFontPaint);
	}
	
	
	
	private float getBlackKeyStartX(int afterWhiteIndex){
		// A black key sits across the boundary before white key afterWhiteIndex, shifted left by
		// 2/3, 1/3 or 1/2 of its width. With white keys 100 wide, blackKeyWidth is 66.67, so key 1
		// spans 55.56 to 122.22 and key 2 starts at 177.78.
		float x = afterWhiteIndex * whiteKeyWidth;
		if (afterWhiteIndex == 1 || afterWhiteIndex == 4)
			x -= 2f/3 * blackKeyWidth ;
		else if (afterWhiteIndex == 2 || afterWhiteIndex == 6)
			x -= 1f/3 * blackKeyWidth ;
		else x -= 1f/2 * blackKeyWidth ;
		return x;
	}
	
	private float getBlackKeyEndX(int afterWhiteIndex){
		return getBlackKeyStartX(afterWhiteIndex) + blackKeyWidth; 
	}
	
	private boolean isXWithinBlackKey(float x, int afterWhiteIndex){
		return (x >= getBlackKeyStartX(afterWhiteIndex) && x <= getBlackKeyEndX(afterWhiteIndex));
	}
	Paint topShadowPaint; 
	float shadowHeight; 
	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh){
		super.onSizeChanged(w, h, oldw, oldh);
		// Example for a 700 by 150 view: white keys are 100 wide and black keys 66.67 by 100. The
		// corner radius is 4.17 and kow 0.83 is raised to 1, so the outline is 2, the text size
		// 22.2 and the top shadow 4 tall.
		whiteKeyWidth = getWidth() / 7f;
		whiteKeyHeight = getHeight();
		blackKeyWidth = 2f/3*whiteKeyWidth;
		blackKeyHeight = 2f/3*whiteKeyHeight;
		blackKeyCornerRadius = blackKeyWidth / 16f; 
		float kow = blackKeyWidth/80f; 
		if (kow < 1) kow = 1;
		keyOutlineWidth = 2 * kow; 
		
		float textSize = blackKeyWidth/3f;
		blackKeyFontPaint.setTextSize(textSize);
		whiteKeyFontPaint.setTextSize(textSize);
		
		blackKeyPaint.setShadowLayer(keyOutlineWidth, 0, 0, Color.BLACK);
		blackKeySelectedPaint.setShadowLayer(keyOutlineWidth, 0, 0, Color.BLACK);	 
		whiteKeyOutlinePaint.setShader(DrawHelper.getSymmShadowShader(2*keyOutlineWidth, 0));
		
		shadowHeight = 4*kow;
		topShadowPaint.setShader(DrawHelper.getShadowLightenShader(0, shadowHeight));
		
	}
	
	 public interface OnKeyClickListener {
	     public void onClick(Note note);
	 }

}
