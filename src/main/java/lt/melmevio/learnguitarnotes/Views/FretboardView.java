/*
 * Draws a twelve-fret instrument neck and handles touches on it. The neck shows strings, inlay
 * dots, a nut with string names, optional note names or per-fret statistics colours, and circles
 * on highlighted frets. A settings panel can open over the left three quarters of the view.
 * onTouchEvent routes each event by state, checked in order: the open panel, a release on the nut
 * that opens the panel, a pending one-shot tap, then fret selection that reports ids of the form
 * string * 12 + (fret - 1). onSizeChanged computes all geometry and builds the panel controls, and
 * it reads the fretboard, so setFretboard must come before the first layout. offsetY is shared
 * between drawing and touch hit-testing.
 */
package lt.melmevio.learnguitarnotes.Views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

import lt.melmevio.learnguitarnotes.MusicModels.Fretboard;
import lt.melmevio.learnguitarnotes.MusicModels.Note;
import lt.melmevio.learnguitarnotes.MusicModels.Tuning;
import lt.melmevio.learnguitarnotes.Preferences;
import lt.melmevio.learnguitarnotes.R;
import lt.melmevio.learnguitarnotes.Statistics.Statistics;

public class FretboardView extends View {
    /**
     * Returns the view to a passive state: touches are accepted again but select nothing, no tap
     * is awaited, the fret listener is dropped and highlights are cleared. The panel, note and
     * statistics flags are left as they are.
     */
    public void reset() {
        staticEnabled = false;
        selectedFret = -1;
        waitingForTap = false;
        setTouchEnabled(false);
        setOnFretClickListener(null);
        clearHighlightedFrets();
    }

    /**
     * Arms a one-shot tap. The next ACTION_UP that is not taken by the panel or the nut clears the
     * flag and calls the listener with this view.
     */
    public void waitForTap(View.OnClickListener listener){
        waitingForTap = true;
        onTapListener = listener;
    }

    /**
     * While true, onTouchEvent ignores every event but still returns true, so the events are
     * consumed.
     */
    public void setStaticEnabled(boolean b){
    	staticEnabled = b;
    }
    
    /**
     * Receives the fret id string * 12 + (fret - 1) of a touch released over the neck.
     */
    public interface OnFretClickListener {
        void onClick(int fretNr);
    }
    
    /**
     * Scratch rectangle filled by getTextBounds in both text-centering helpers; it is reused to
     * avoid an allocation on each draw.
     */
    private Rect bounds = new Rect();
	
    private Paint fretboardPaint;
    private Paint verticalBarPaint;
    private Paint verticalBarShadowPaint;
    private Paint noteMarkPaint;
    private Paint paintSelected;
    private Paint stringNamePaint;
    private Paint noteNameFlatPaint;
    private Paint noteNameSharpPaint;

    private Paint fretTouchHighlightPaint;
    private Paint fretFlatHighlightPaint;
    private Paint fretSharpHighlightPaint;
    private Paint fretStatsPaint;
    
    private Paint nutPaint;
    private Paint nutShadowPaint = new Paint();
    private Paint nutShadowRtoLPaint = new Paint();
    
    private Paint bottomShadowPaint = new Paint();
    
    private Paint circlePaint;
    
    /**
     * Colour painted over the whole canvas first; the fretboard rectangle then covers everything
     * except the nut area.
     */
    private int bgColor = Color.parseColor("#123b53");
    private Paint stringPaint;
    private Paint stringShadowPaint;
    /**
     * Base stroke widths per string index, thinnest first; onSizeChanged scales them into
     * stringWidths. The six entries match the six tuner and remove-button slots.
     */
    private static final float[] STRING_WIDTH = new float[]{1.8f, 2f, 2.2f, 3.8f, 4.2f, 5f};
    private static final float[] STRING_SHADOW_WIDTH = new float[]{8f, 9, 10, 11, 13, 15};
    private float[] stringWidths = new float[6];
    private float[] stringShadowWidths = new float[6];
    private Shader[] stringShadowShaders = new Shader[6];

    private Fretboard fretboard;
    private float nutWidth;
    private float nutShadowWidth;
    /**
     * Vertical shift of the neck rows from the top of the view. drawFretboard sets it to centre
     * the strings, drawPrefs recomputes it for the tuner rows, and getSelectedFret and the panel
     * touch code subtract it.
     */
    private float offsetY;

    private View.OnClickListener onTapListener;
    private OnFretClickListener onFretClickListener;

    private boolean waitingForTap = false;
    private boolean touchEnabled = false;
    private boolean staticEnabled = false;
    private boolean showingStats = false;
    private boolean showingPrefs = false;
    private boolean showNotes = false;
    private boolean showStringNames = true;
    private boolean leftHanded = false;

    private Typeface typeface;

    private static final int stringTunerBgColorA = 255;
    private static final int stringTunerBgColorR = 140;
    private static final int stringTunerBgColorG = 36;
    private static final int stringTunerBgColorB = 32;
    private static final int stringTunerBgColor = Color.argb(
            stringTunerBgColorA, stringTunerBgColorR, stringTunerBgColorG, stringTunerBgColorB);

    private Paint prefBgShadePaint = new Paint();
    private Paint stringTunerBgPaint = new Paint();
    private Paint stringTunerFadeOutPaint = new Paint();
    
    private float prefsWidth;
    private float prefButtonMargin;
    private float prefsButtonStep;
    private PrefButton bLeftHand;
    private PrefButton bGuitar;
    private PrefButton bBass;
    private PrefButton bStringNames;
    private PrefButton[] removeStringButtons = new PrefButton[6];
    private PrefButton bAddStringTop;
    private PrefButton bAddStringBottom;
    /**
     * Index of the string tuner that owns the current gesture, or -1 when none does. While it is
     * set, panel events go only to that tuner until ACTION_UP.
     */
    private int tunerInputCapture = -1;
    private PrefStringTuner[] stringTuners = new PrefStringTuner[6];
    /**
     * One handler per string slot, built once in the constructor, so the tuners that onSizeChanged
     * rebuilds keep reporting the same string index.
     */
    private PrefStringTuner.NoteChangedHandler[] stringNoteChangedHandlers = new PrefStringTuner.NoteChangedHandler[6];
    
    private float stringTunerHeight;
    
    private float fretboardWidth;
    private float fretboardHeight;
    private float fretWidthAvg = 0;
    private float fretHeight = 0;

    /**
     * Amount by which each fret is narrower than the one before it. With firstFretWidth = 20 *
     * delta, the twelve frets sum to 174 * delta, which is the full fretboard width.
     */
    private float fretWidthDelta = 0;
    private float firstFretWidth = 0;
    private float circleRadius;
    private float shadowHeight = 0;

    /**
     * Fret ids to mark with a circle. Every access locks the list itself. Duplicates are kept, and
     * each copy is drawn.
     */
    private ArrayList<Integer> highlightedFrets = new ArrayList<Integer>();
    /**
     * Fret id under the finger during a touch, or -1; drawn as a touch highlight.
     */
    private int selectedFret = -1;

    /**
     * Applies the standard tuning, then copies each string's note into its tuner so the panel
     * matches the new tuning.
     */
    private View.OnClickListener onGuitarClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			EasyTracker.getTracker().trackEvent("Usage", "Click", "GuitarTuning", 1l);
			fretboard.setTuning(Tuning.getStandard());
        	for(int i = 0; i < fretboard.getStringCount(); ++i) 
        		stringTuners[i].setNote(fretboard.getTuning().getString(i));
		}
	};
	
	private View.OnClickListener onBassClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			EasyTracker.getTracker().trackEvent("Usage", "Click", "BassTuning", 1l);
			fretboard.setTuning(Tuning.getBassStandard());
        	for(int i = 0; i < fretboard.getStringCount(); ++i) 
        		stringTuners[i].setNote(fretboard.getTuning().getString(i));
		}
	};
	
	private View.OnClickListener onLeftHandedClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each panel toggle records an analytics event, flips its flag, mirrors the flag on
			// its button, stores it in Preferences and redraws.
			EasyTracker.getTracker().trackEvent("Usage", "Click", "LeftHanded", 1l);
			leftHanded = !leftHanded;
        	bLeftHand.setEnabled(leftHanded);
        	Preferences.SetLeftHanded(leftHanded);
        	invalidate();
		}
	};
	
	private View.OnClickListener onStringNamesClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			EasyTracker.getTracker().trackEvent("Usage", "Click", "StringNames", 1l);
			showStringNames = !showStringNames;
        	bStringNames.setEnabled(showStringNames);
        	Preferences.SetShowStringNames(showStringNames);
        	invalidate();
		}
	};


    public FretboardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The custom typeface is shared by the string-name and note-name paints set up below.
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/sans.ttf");
        
        this.fretboardPaint = new Paint();
        this.verticalBarPaint = new Paint();
        this.verticalBarShadowPaint = new Paint();
        this.stringPaint = new Paint();
        this.stringShadowPaint = new Paint();
        this.noteMarkPaint = new Paint();
        this.paintSelected = new Paint();
        this.circlePaint = new Paint();
        this.stringNamePaint = new Paint();
        this.noteNameFlatPaint = new Paint();
        this.noteNameSharpPaint = new Paint();
        this.fretTouchHighlightPaint = new Paint();
        this.fretFlatHighlightPaint = new Paint();
        this.fretSharpHighlightPaint = new Paint();
        this.nutPaint = new Paint();
        this.stringTunerBgPaint = new Paint();
        this.fretStatsPaint = new Paint();
        
        this.fretboardPaint.setColor(Color.rgb(180, 114, 79));

        this.verticalBarPaint.setAntiAlias(true);
        this.verticalBarPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.verticalBarPaint.setColor(Color.rgb(124, 33, 33));

        this.verticalBarShadowPaint.setAntiAlias(true);
        this.verticalBarShadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.verticalBarShadowPaint.setColor(Color.rgb(200, 200, 200));

        this.stringPaint.setAntiAlias(true);
        this.stringPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.stringPaint.setColor(Color.rgb(170, 169, 169));

        this.stringShadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.stringShadowPaint.setColor(Color.rgb(60, 60, 60));

        this.noteMarkPaint.setAntiAlias(true);
        this.noteMarkPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.noteMarkPaint.setColor(Color.rgb(44, 102, 140));

        this.paintSelected.setAntiAlias(true);
        this.paintSelected.setStyle(Paint.Style.FILL_AND_STROKE);
        this.paintSelected.setColor(Color.rgb(0, 190, 0));

        this.circlePaint.setAntiAlias(true);
        this.circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.circlePaint.setColor(Color.rgb(235, 224, 223));

        this.stringNamePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.stringNamePaint.setColor(Color.rgb(235, 224, 223));
        this.stringNamePaint.setAntiAlias(true);
        this.stringNamePaint.setTypeface(typeface);

        this.noteNameFlatPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.noteNameFlatPaint.setColor(Color.WHITE);
        this.noteNameFlatPaint.setAntiAlias(true);
        this.noteNameFlatPaint.setTypeface(typeface);

        this.noteNameSharpPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.noteNameSharpPaint.setColor(Color.WHITE);
        this.noteNameSharpPaint.setAntiAlias(true);
        this.noteNameSharpPaint.setTypeface(typeface);

        this.fretTouchHighlightPaint.setColor(Color.rgb(220, 134, 99));
        this.fretFlatHighlightPaint.setColor(Color.argb(30, 255,255,255));
        this.fretSharpHighlightPaint.setColor(Color.argb(30, 50,50,50));

        this.nutPaint.setColor(Color.rgb(140, 36, 32));
        
        this.stringTunerBgPaint.setColor(stringTunerBgColor);
        
        // The loop index is copied into a final local so that each anonymous handler captures its
        // own string slot.
        for(int i = 0; i < stringNoteChangedHandlers.length; ++i){
        	final int stringIndex = i;
        	stringNoteChangedHandlers[i] = new PrefStringTuner.NoteChangedHandler() {
				@Override
				public void onNoteChanged(Note n) {
					FretboardView.this.onStringNoteChanged(stringIndex, n);
				}
			};
        }
        
        this.prefBgShadePaint.setColor(Color.rgb(50, 50, 50));
        
        // The persisted options override the field defaults; onSizeChanged later reads the same
        // preferences to set the panel button states.
        showStringNames = Preferences.GetShowStringNames();
        leftHanded = Preferences.GetLeftHanded();
    }
    
    /**
     * Changes only the flag: unlike the panel toggle, it neither redraws nor stores the
     * preference.
     */
    public void setLeftHanded(boolean leftHanded) {
        this.leftHanded = leftHanded;
    }
    
    public void setOnFretClickListener(OnFretClickListener onFretClickListener){
    	this.onFretClickListener = onFretClickListener;
    }

    /**
     * Sets fretboard configuration.
     * @param f fretboard object
     */
    public void setFretboard(Fretboard f) {
        this.fretboard = f;
        invalidate();
    }

    /**
     * Removes all highlighted frets.
     */
    public void clearHighlightedFrets(){
    	synchronized (highlightedFrets) {
    		highlightedFrets.clear();
		}
        invalidate();
    }

    /**
     * Adds a fret to array that is used to highlight certain frets.
     * Use <i>clearHighlightedFrets</i> function to remove the effect.
     *
     * @param id fret id in a form of string_id * 12 + fret_number
     */
    public void highlightFret(int id){
    	synchronized (highlightedFrets) {
    		highlightedFrets.add(id);
		}
        invalidate();
    }

    /**
     * Adds a note to the list of highlighted notes.
     * There's no warning or error if a note id is missing from the fretboard.
     * @param n note whose frets are highlighted
     */
    public void highlightNote(Note n){
    	synchronized (highlightedFrets) {
    		Note[] frets = fretboard.getFrets();
    		for(int i = 0; i < frets.length; ++i){
    			if(frets[i].GetId() == n.GetId()) highlightedFrets.add(i);
    		}
		}
        invalidate();
    }

    /**
     * Sets whether touch and mouse clicks are enabled for this canvas.
     * These events are handled in onTouchEvent method.
     */
    public void setTouchEnabled(boolean enable){
        touchEnabled = enable;
    }

    //region option setters
    public void setShowNotes(boolean v){
        showNotes = v;
        invalidate();
    }
    
    public void setShowStats(boolean v){
        showingStats = v;
        invalidate();
    }
    
    public void setShowStringNames(boolean v){
    	showStringNames = v;
    	invalidate();
    }
    
    //endregion

    //region option getters
    public boolean isShowingNotes() {
        return this.showNotes;
    }
    
    public boolean isShowingStats() {
        return this.showingStats;
    }
    //endregion

    private int getSelectedFret(float x, float y)
    {
        y -= offsetY;
        for(int xi = 1; xi <= 12; xi++) {
        	if((leftHanded && x > getFretDelimX(xi)) || (!leftHanded && x < getFretDelimX(xi))) {
	        	for (int yi = fretboard.getStringCount() - 1; yi >= 0; yi--) {
		            if (y > getStringY(yi) - fretHeight / 2 && y < getStringY(yi) + fretHeight / 2)
		                return yi * 12 + (xi - 1);
	        	}
        	}
        }

        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Every event returns true below, so the view keeps receiving the whole gesture even when
    	// nothing reacts to it.
    	if(!staticEnabled){
	        float x = event.getX();
	        float y = event.getY();
	        final int act = event.getAction();
	        boolean changed;
	
	        // While the panel is open, no event reaches the neck, the tap wait or fret selection.
	        if(showingPrefs){
	            changed = false;
	
	            // Without a capture, the event is offered to every button, whose results are OR-ed
	            // into changed, and then to the tuners in string order.
	            if(tunerInputCapture == -1){
	                changed |= bLeftHand.onTouchEvent(act, x, y);
	                changed |= bStringNames.onTouchEvent(act, x, y);
	                changed |= bGuitar.onTouchEvent(act, x, y);
	                changed |= bBass.onTouchEvent(act, x, y);
	                changed |= bAddStringTop.onTouchEvent(act, x, y);
	                changed |= bAddStringBottom.onTouchEvent(act, x, y);
	
	                for(int i = 0; i < fretboard.getStringCount(); ++i){
	                    // Coordinates are made local to tuner row i: the tuner column starts at
	                    // half the panel width and rows start at offsetY. The first tuner that
	                    // accepts the event ends handling of this event. It takes the capture only
	                    // while the gesture goes on, not on the release that ends it.
	                    boolean touched = stringTuners[i].onTouchEvent(act, x - prefsWidth / 2f, y - offsetY - stringTunerHeight * i);
	                    changed |= touched;
	                    if(touched){
	                        invalidate();
	                        if(act == MotionEvent.ACTION_DOWN || act == MotionEvent.ACTION_MOVE) tunerInputCapture = i;
	                        return true;
	                    }
	                    else if(fretboard.getStringCount() > 1) {
	                        // Remove buttons sit in a column starting at prefsWidth, just right of
	                        // the panel, one per tuner row. They only take events while more than
	                        // one string remains.
	                        changed |= removeStringButtons[i].onTouchEvent(act, x - prefsWidth, y - offsetY - stringTunerHeight * i);
	                    }
	                }
	                
	                // A release outside the panel that no control claimed closes the panel.
	                if(act == MotionEvent.ACTION_UP && !changed && x > prefsWidth) {
	                	showingPrefs = false;
		            	changed = true;
	                }
	                if(changed) invalidate();
	
	                return true;
	            }
	            else{
	                // With a capture, only the captured tuner sees the event, still in its
	                // row-local coordinates. The capture ends on ACTION_UP.
	                final PrefStringTuner tuner = stringTuners[tunerInputCapture];
	                if(tuner.onTouchEvent(act, x - prefsWidth / 2f, y - offsetY - stringTunerHeight * tunerInputCapture)){
	                    invalidate();
	                }
	                if(act == MotionEvent.ACTION_UP){
	                    tunerInputCapture = -1;
	                }
	            }
	        }
	        else if(event.getAction() == MotionEvent.ACTION_UP && ((!leftHanded && x < nutWidth) || (leftHanded && x > getWidth() - nutWidth))) {
	        	showingPrefs = true;
	            invalidate();
	        }
	        else if(waitingForTap){
	            if (event.getAction() == MotionEvent.ACTION_UP) {
	
	                waitingForTap = false;
	
	                if(onTapListener != null)
	                    onTapListener.onClick(this);
	            }
	        }
	        else if(touchEnabled){
	            // Down and move only update the touch highlight. Up reports the fret if it lies on
	            // the neck, then clears the highlight.
	            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
	                selectedFret = getSelectedFret(x, y);
	                
	            } else if (event.getAction() == MotionEvent.ACTION_UP) {
	                selectedFret = getSelectedFret(x, y);
	                if(selectedFret != -1){
	                	if(onFretClickListener != null) onFretClickListener.onClick(selectedFret);
	                }
	                
	                selectedFret = -1;
	            }
	            
	            invalidate();
	        }
    	}

        return true;
    }
    
    /**
     * Writes the tuner's new note into the tuning and calls onTuningChanged before redrawing, in
     * the same way as the add and remove listeners.
     */
    private void onStringNoteChanged(int stringIndex, Note n){
    	fretboard.getTuning().setString(stringIndex, n);
    	fretboard.onTuningChanged();
    	invalidate();
    }

    /**
     * start is passed to addString, so the top "+" button passes true and the bottom one false.
     * After the new E string is added, every tuner is reloaded because existing strings may have
     * moved to new indices.
     */
    private View.OnClickListener getOnAddStringClick(final boolean start){
    	return new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				fretboard.getTuning().addString(Note.E, start);
            	fretboard.onTuningChanged();
            	for(int i = 0; i < fretboard.getStringCount(); ++i) 
            		stringTuners[i].setNote(fretboard.getTuning().getString(i));
            	invalidate();
			}
    	};
    }
    
    /**
     * The index is fixed when the button is built. After removal the later strings shift up, so
     * all remaining tuners are reloaded.
     */
    private View.OnClickListener getRemoveStringListener(final int index){
    	return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        fretboard.getTuning().removeString(index);
		        fretboard.onTuningChanged();
		        for(int i = 0; i < fretboard.getStringCount(); ++i)
		        	stringTuners[i].setNote(fretboard.getTuning().getString(i));
		        invalidate();
			}
		};
    }

    @Override
    public void onDraw(Canvas canvas){
        // The neck is drawn first, then the panel on top, then a darkening strip along the bottom
        // edge over everything.
        canvas.drawColor(bgColor);
        drawFretboard(canvas);

        if(showingPrefs)
            drawPrefs(canvas);

        canvas.translate(0, getHeight() - shadowHeight);
        canvas.drawRect(0, 0, getWidth(), shadowHeight, bottomShadowPaint);
    }

    /**
     * Draws in layers: background, touch highlight, inlays, statistics or note shading, fret
     * lines, strings, nut and its shadow, highlight circles, string names, then note names. The
     * canvas is translated by offsetY around the row-based layers and back again before fret lines
     * and the nut, which span the full height. Each translate is undone, so the method leaves the
     * canvas as it found it.
     */
    private void drawFretboard(Canvas canvas){
        float strings = fretboard.getStringCount();
        // Example: six strings with fretHeight 50 on a 300-pixel view give neckHeight 300 and
        // offsetY 0. A single string is given two rows, so offsetY becomes (300 - 100) / 2 = 50.
        if(strings > 1) strings = fretboard.getStringCount(); else strings = fretboard.getStringCount() + 1; // a single string gets the neck height of two
        float neckHeight = fretHeight * strings;
        offsetY = (fretboardHeight - neckHeight) / 2;

        //background
        canvas.drawRect(leftHanded ? 0 : nutWidth, 
        		 0, leftHanded ? getWidth() - nutWidth : getWidth(), 
        		 getHeight(), 
        		 fretboardPaint);

        canvas.translate(0, offsetY);

        if(selectedFret != -1)
            highlightFret(selectedFret, fretTouchHighlightPaint, canvas);

        // inlays
        float inlayHeightOffset = -1;
        // Moves the dots to the vertical middle of the neck. With 6 strings the single dots sit at
        // 3 * fretHeight; with 4 strings they sit at 2 * fretHeight, the middle of four rows.
        // Counts of 1 or 2 keep -1, and no inlays are drawn for them.
        if(fretboard.getStringCount() == 3) inlayHeightOffset = 1.5f;
        else if(fretboard.getStringCount() == 4) inlayHeightOffset = 1;
        else if(fretboard.getStringCount() == 5) inlayHeightOffset = 0.5f;
        else if(fretboard.getStringCount() == 6) inlayHeightOffset = 0;
        if(inlayHeightOffset != -1){
            //single dot inlays
            canvas.drawCircle(getCircleX(3), fretHeight * (3 - inlayHeightOffset), circleRadius, circlePaint);
            canvas.drawCircle(getCircleX(5), fretHeight * (3 - inlayHeightOffset), circleRadius, circlePaint);
            canvas.drawCircle(getCircleX(7), fretHeight * (3 - inlayHeightOffset), circleRadius, circlePaint);
            canvas.drawCircle(getCircleX(9), fretHeight * (3 - inlayHeightOffset), circleRadius, circlePaint);
            //octave marker
            canvas.drawCircle(getCircleX(12), fretHeight * (2 - inlayHeightOffset), circleRadius, circlePaint);
            canvas.drawCircle(getCircleX(12), fretHeight * (4 - inlayHeightOffset), circleRadius, circlePaint);
        }

        
        // Statistics colouring replaces the sharp/flat shading when both options are on.
        if(showingStats){
        	drawStats(canvas);
        }
        else if(showNotes){
        	drawNotes(canvas);
        }
        
        canvas.translate(0, -offsetY);
        //frets
        for(int i = 1; i <= 12; ++i){
            float x = getFretDelimX(i);
            canvas.drawLine(x, 0, x, getHeight(), verticalBarPaint);
        }

        canvas.translate(0, offsetY);
        //strings
        for(int i = 0; i < fretboard.getStringCount(); ++i) {
            float sW = stringWidths[i];
            float sShW = stringShadowWidths[i];
            stringPaint.setStrokeWidth(sW);
            stringShadowPaint.setShader(stringShadowShaders[i]);

            final float y = getStringY(i);
            final float shY = y - sShW / 2;
            if(leftHanded) {
            	canvas.translate(0, shY);
                canvas.drawRect(0, 0, getWidth() - nutWidth, sShW, stringShadowPaint);
            	canvas.translate(0, -shY);
            }
            else {
            	canvas.translate(nutWidth - nutShadowWidth, shY);
            	canvas.drawRect(0, 0, getWidth(), sShW, stringShadowPaint);
            	canvas.translate(nutShadowWidth - nutWidth,  - shY);
            }
            canvas.drawLine(leftHanded ? 0 : nutWidth, y, leftHanded ? getWidth() - nutWidth : getWidth(), y, stringPaint);
        }

        canvas.translate(0, -offsetY);
        
        //top nut
        canvas.drawRect(leftHanded ? getWidth() - nutWidth : 0, 
        		0, leftHanded ? getWidth() : nutWidth,
        		getHeight(), nutPaint);
        // The nut shadow is drawn on the neck side of the nut, with a light shader on the
        // right-handed side and a dark one on the left-handed side.
        if(!leftHanded) { //top nut shadow
	        canvas.translate(nutWidth, 0);
	        canvas.drawRect(0, 0, nutShadowWidth, getHeight(), nutShadowPaint);
	        canvas.translate(-nutWidth, 0);
        }else{
        	canvas.translate(getWidth() - nutWidth - nutShadowWidth, 0);
        	canvas.drawRect(0, 0, nutShadowWidth, getHeight(), nutShadowRtoLPaint);
        	canvas.translate(nutShadowWidth + nutWidth - getWidth(), 0);
        }
        
        canvas.translate(0, offsetY);
        
        // Circles are drawn after the strings and nut so they appear on top of them.
        synchronized (highlightedFrets) {
            for (int fret : highlightedFrets) {
                displayCircle(fret, noteMarkPaint, canvas);
            }
        }

        //draw string names
        if(showStringNames){
	        // Names are left-aligned with a padding of 10% of nutWidth inside the nut and
	        // vertically centred on each string.
	        for(int i = 0; i < fretboard.getStringCount(); ++i){
	        	String name = fretboard.getTuning().getString(i).GetShortName();
	        	float padding = nutWidth * 0.1f;
	        	float x = padding;
	        	if(leftHanded) x = getWidth() - nutWidth + padding;
	            drawCenteredVerticalText(canvas, name, x, getStringY(i), stringNamePaint);
	        }
        }
        
        //draw note names
        if(showNotes){
            for (int stringId = 0; stringId < fretboard.getStringCount(); stringId++){
                for (int fret = 1; fret <= 12; fret++){
                	// Fret numbers 1..12 map to frets array entries string * 12 + 0..11, the same
                	// id scheme used everywhere in this class.
                	int index = stringId * 12 + (fret - 1);
                	Note note = fretboard.getFrets()[index] ;
                    String name = note.GetShortName();
                    Paint p = note.isBlackKey() ? noteNameSharpPaint : noteNameFlatPaint;
                    drawCenteredText(canvas, name, getCircleX(fret), getStringY(stringId), p);
                }
            }
        }
        
        canvas.translate(0, -offsetY);
    }
    
    /**
     * Fills each fret cell with a colour of saturation and value 0.5 and alpha 200, whose hue
     * falls as the wrong-guess value rises. A value of 0 gives hue 120 (green), 0.5 gives 60
     * (yellow) and 1 gives 0 (red).
     */
    private void drawStats(Canvas canvas){
    	float[] hsv = new float[3];
    	hsv[1] = 0.5f;
    	hsv[2] = 0.5f;    	

        for (int stringId = 0; stringId < fretboard.getStringCount(); stringId++) {
            for (int fret = 0; fret < 12; fret++) {
                int fretId = stringId * 12 + fret;

                final float wrong = Statistics.getInstance().getGuessWrong(fretboard.getTuning(), fretId);
                final float hue = (1f - wrong) * 120f;
            	hsv[0] = hue;
            	fretStatsPaint.setColor(Color.HSVToColor(200, hsv));
            	
                highlightFret(fretId, fretStatsPaint, canvas);
            }
        }
    }
    
    /**
     * Shades each cell lightly for natural notes and darkly for black-key notes.
     */
    private void drawNotes(Canvas canvas){
        for (int stringId = 0; stringId < fretboard.getStringCount(); stringId++) {
            for (int fret = 0; fret < 12; fret++) {
                int fretId = stringId * 12 + fret;
                Paint p = fretboard.getFrets()[fretId].isBlackKey() ? fretSharpHighlightPaint : fretFlatHighlightPaint;
                highlightFret(fretId, p, canvas);
            }
        }
    }
    
    /**
     * The panel's left half holds the four option buttons. The right half is the tuner column,
     * starting at prefsWidth / 2, which is clipped, stacked one row per string and covered by a
     * fade-out gradient. The remove buttons are drawn outside the panel at x = prefsWidth. The
     * clip is reset with REPLACE afterwards so that later drawing is not confined to the column.
     */
    private void drawPrefs(Canvas canvas){
    	canvas.drawRect(0, 0, prefsWidth, getHeight(), prefBgShadePaint);
    	
        final float h = getHeight(), w = prefsWidth / 2;
        bGuitar.onDraw(canvas);
        bBass.onDraw(canvas);
        bLeftHand.onDraw(canvas);
        bStringNames.onDraw(canvas);
        
        //string tuner background
        canvas.drawRect(w, 0, prefsWidth, h, nutPaint);
        
        //shadow
        canvas.translate(w - nutShadowWidth, 0);
        canvas.drawRect(0, 0, nutShadowWidth, h, nutShadowRtoLPaint);
        canvas.translate(+ nutShadowWidth - w, 0);

        //string tuners
        final float neckHeight = stringTunerHeight * fretboard.getStringCount();
        // This overwrites the offsetY set by drawFretboard with the centring of the tuner rows. It
        // is what the panel touch code subtracts on the next event.
        offsetY = (fretboardHeight - neckHeight) / 2;
        canvas.translate(w, offsetY);
        canvas.clipRect(0, 0, w, h);
        for(int i =0; i < fretboard.getStringCount(); ++i){
            stringTuners[i].onDraw(canvas);
            canvas.translate(0, stringTunerHeight);
        }
        canvas.translate(0, -offsetY - stringTunerHeight * fretboard.getStringCount());
        canvas.drawRect(0, 0, w, h, stringTunerFadeOutPaint);
        canvas.translate(-w, 0);
        canvas.clipRect(0, 0, getWidth(), getHeight(), Region.Op.REPLACE);

        //add/remove string buttons
        if(fretboard.getStringCount() < 6){
            bAddStringTop.onDraw(canvas);
            bAddStringBottom.onDraw(canvas);
        }
        if(fretboard.getStringCount() > 1) {
            //remove string buttons
            canvas.translate(prefsWidth, offsetY);
            for(int i = 0; i < fretboard.getStringCount(); ++i){
                removeStringButtons[i].onDraw(canvas);
                canvas.translate(0, stringTunerHeight);
            }
            canvas.translate(-prefsWidth, -offsetY - stringTunerHeight * fretboard.getStringCount());
        }

        //shadow at the prefs edge
        canvas.translate(prefsWidth, 0);
        canvas.drawRect(0, 0, nutShadowWidth, h, nutShadowPaint);
        canvas.translate(-prefsWidth, 0);
    }
    
    /**
     * x is the left edge of the text. exactCenterY of the text bounds is negative for glyphs above
     * the baseline, so subtracting it puts the visual middle on cY. For example, bounds from -20
     * to 0 put the baseline at cY + 10.
     */
    private void drawCenteredVerticalText(Canvas canvas, String text, float x, float cY, Paint textPaint){
  	   textPaint.getTextBounds(text, 0, text.length(), bounds);
  	   canvas.drawText(
  			   text, 
  			   x, 
  			   cY - bounds.exactCenterY(), 
  			   textPaint);
     }
    
    /**
     * Centres the text bounds on both axes around the point (cX, y).
     */
    private void drawCenteredText(Canvas canvas, String text, float cX, float y, Paint textPaint){
    	   textPaint.getTextBounds(text, 0, text.length(), bounds);
    	   canvas.drawText(
    			   text, 
    			   cX - bounds.exactCenterX(), 
    			   y - bounds.exactCenterY(),
    			   textPaint);
       }

    /**
     * The row is the string index; the column fret number is the id modulo 12 plus 1, because
     * getCircleX expects 1-based fret numbers.
     */
    private void displayCircle(int fretId, Paint noteMarkPaint, Canvas canvas) {
        int x = fretId % 12 + 1;
        int y = fretId / 12;

        canvas.drawCircle(getCircleX(x), fretHeight * (y) + fretHeight / 2, circleRadius, noteMarkPaint);
    }

    /**
     * The column is the 0-based fret index, so the cell spans delimiters x and x + 1; delimiter 0
     * is the nut edge. In left-handed layout those delimiters are mirrored, so they are swapped to
     * keep xFrom as the smaller value.
     */
    private void highlightFret(int fretId, Paint paint, Canvas canvas){
        int x = fretId % 12;
        int y = fretId / 12;

        float xFrom = getFretDelimX(x), xTo = getFretDelimX(x + 1);
        if(leftHanded){
        	final float temp = xTo;
        	xTo = xFrom;
        	xFrom = temp;
        }
        
        final float yFrom = fretHeight * y;
        final float yTo = yFrom + fretHeight;

        canvas.drawRect(xFrom, yFrom, xTo, yTo, paint);
    }

    /**
     * Rows are fretHeight tall, and each string sits in the middle of its row, relative to the
     * neck's offsetY.
     */
    private float getStringY(int stringNr){
        return fretHeight * (stringNr) + fretHeight / 2;
    }

    /**
     * Sums the first n fret widths, each delta narrower than the one before. Example:
     * fretboardWidth 960 gives delta ≈ 5.52 and firstFretWidth ≈ 110.3; delimiter 12 gives 240 *
     * delta - 66 * delta = 174 * delta = 960, so the last fret ends at the right edge. Left-handed
     * layout mirrors the result across the view width.
     */
    private float getFretDelimX(int fretNr){
        float x = nutWidth + firstFretWidth * fretNr - fretWidthDelta * fretNr * (fretNr - 1) / 2f;
        if(leftHanded)
        	x = getWidth() - x;
        return x;
    }

    /**
     * Midpoint between a fret's two delimiters; fret 1 is centred between the nut edge and
     * delimiter 1.
     */
    private float getCircleX(int fretNr){
        return (getFretDelimX(fretNr) + getFretDelimX(fretNr - 1)) / 2;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Rebuilds every size-dependent value and recreates all panel controls, reading string
        // count and notes from the fretboard. Any button or tuner state held in the old objects is
        // replaced.
        super.onSizeChanged(w, h, oldw, oldh);

        //region prefs
        this.prefsWidth = w / 4f * 3f;
        this.prefButtonMargin = this.prefsWidth / 64f;
        this.prefsButtonStep = this.prefsWidth / 4f - this.prefButtonMargin / 2f;
        stringTunerFadeOutPaint.setShader(DrawHelper.getFadeOutShader(
            this.prefsWidth / 2f, 0f, 
            stringTunerBgColorA, stringTunerBgColorR, stringTunerBgColorG, stringTunerBgColorB));
        
        // The height is always split into six rows, whatever the string count, so each row and
        // tuner is h / 6 tall.
        fretHeight = h / 6.0f;
        this.fretboardHeight = h;
        
        // The string-name size is set before nutWidth is measured below, because the nut width is
        // derived from this paint.
        this.stringNamePaint.setTextSize(fretHeight / 3f * 2f);
        final float bTextSize = fretHeight / 3f;
        final float bRadius = prefsButtonStep / 14f;
        // The tuning buttons fill the top two thirds of the height, and the two toggle buttons
        // fill the rest.
        final float bContentHeight = h / 3f * 2f;
        this.bGuitar = new PrefButton(0, 0, prefsButtonStep, bContentHeight, bRadius, prefButtonMargin);
        bGuitar.setText("Guitar tuning", bTextSize);
        bGuitar.setOnClickListener(onGuitarClick);
        bGuitar.setImage(BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.icon_guitar));
        
        this.bLeftHand = new PrefButton(0, bContentHeight, prefsButtonStep, h - this.prefButtonMargin, bRadius, prefButtonMargin);
        bLeftHand.setText("Left handed", bTextSize);
        bLeftHand.setOnClickListener(onLeftHandedClick);
        bLeftHand.setEnabled(Preferences.GetLeftHanded());
        
        this.bBass = new PrefButton(prefsButtonStep, 0, prefsButtonStep * 2f, bContentHeight, bRadius, prefButtonMargin);
        bBass.setText("Bass tuning", bTextSize);
        bBass.setOnClickListener(onBassClick);
        bBass.setImage(BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.icon_bass));
        
        this.bStringNames = new PrefButton(prefsButtonStep, bContentHeight, prefsButtonStep * 2f, h - this.prefButtonMargin, bRadius, prefButtonMargin);
        bStringNames.setText("String names", bTextSize);
        bStringNames.setOnClickListener(onStringNamesClick);
        bStringNames.setEnabled(Preferences.GetShowStringNames());
        
        this.stringTunerHeight = h / 6f;
        final float bAddStringMargin = prefButtonMargin / 2f;
        final float bAddStringHeight = stringTunerHeight / 2f;
        this.bAddStringTop = new PrefButton(this.prefsWidth / 2f, 0, 
        		this.prefsWidth - bAddStringMargin, bAddStringHeight - bAddStringMargin, 
        		bRadius / 2f, bAddStringMargin);
        bAddStringTop.setText("+", bTextSize);
        bAddStringTop.setOnClickListener(getOnAddStringClick(true));
        this.bAddStringBottom = new PrefButton(this.prefsWidth / 2f, h - bAddStringHeight, 
        		this.prefsWidth - bAddStringMargin, h - bAddStringMargin, 
        		bRadius / 2f, bAddStringMargin);
        bAddStringBottom.setText("+", bTextSize);
        bAddStringBottom.setOnClickListener(getOnAddStringClick(false));
        
        // All six slots are filled even with fewer strings, so adding a string never meets a
        // missing tuner or remove button.
        for(int i = 0; i < 6; ++i){
        	stringTuners[i] = new PrefStringTuner(this.prefsWidth / 2f, stringTunerHeight, stringNamePaint, stringNoteChangedHandlers[i]);
        	removeStringButtons[i] = new PrefButton(0, 0, stringTunerHeight * 0.9f, stringTunerHeight * 0.9f, stringTunerHeight * 0.05f, stringTunerHeight * 0.05f);
        	removeStringButtons[i].setText("-", bTextSize);
        	removeStringButtons[i].setOnClickListener(getRemoveStringListener(i));
        }
        
        for(int i = 0; i < fretboard.getStringCount(); ++i) 
        	stringTuners[i].setNote(fretboard.getTuning().getString(i));
        //endregion prefs
        
        nutWidth = stringNamePaint.measureText("D♯") * 1.3f;
        fretboardWidth = w - nutWidth;
        fretWidthAvg = fretboardWidth / 12f;
        // 174 = 20 + 19 + ... + 9, the sum of the twelve fret widths counted in units of delta.
        fretWidthDelta = fretboardWidth / 174f;
        firstFretWidth = 20f * fretWidthDelta;
        circleRadius = fretWidthAvg / 5f;

        float noteNameSize = fretHeight / 2;
        noteNameFlatPaint.setTextSize(noteNameSize);
        noteNameSharpPaint.setTextSize(noteNameSize);
        paintSelected.setStrokeWidth(fretHeight * 0.5f);
        
        // Line thickness grows with fret width, using 60 pixels per fret as the unit scale, but
        // never drops below 1.
        float lineScale = fretWidthAvg / 60.0f;
        if(lineScale < 1) lineScale = 1;

        verticalBarPaint.setStrokeWidth(lineScale * 2.0f);
        verticalBarShadowPaint.setStrokeWidth(lineScale * 4.0f);

        for(int i = 0; i < stringWidths.length; ++i) {
            stringWidths[i] = STRING_WIDTH[i] * lineScale * 0.8f;
            stringShadowWidths[i] = STRING_SHADOW_WIDTH[i] * lineScale * 0.8f;
            stringShadowShaders[i] = DrawHelper.getSymmShadowShader(0, stringShadowWidths[i]);
        }

        shadowHeight = lineScale * 4f;
        bottomShadowPaint.setShader(DrawHelper.getShadowDarkenShader(0, shadowHeight));
        nutShadowWidth = 6f * lineScale;
        nutShadowPaint.setShader(DrawHelper.getShadowLightenShader(nutShadowWidth, 0));
        nutShadowRtoLPaint.setShader(DrawHelper.getShadowDarkenShader(nutShadowWidth, 0));
    }
    
}
