/*
 * Draws a horizontal strip of seven note names around the current note and lets a finger drag
 * scroll it, stepping the note up or down. It is not a View itself: the owner forwards touch
 * actions and coordinates to onTouchEvent, redraws when it returns true, and calls onDraw with a
 * canvas. setNote must supply a note first, since both dragging and drawing read it. Each change
 * of note is reported to the NoteChangedHandler.
 */
package lt.melmevio.learnguitarnotes.Views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import lt.melmevio.learnguitarnotes.MusicModels.Note;

public class PrefStringTuner {
    private Paint textPaint;
    private Rect textBounds = new Rect();
    private float height, width;
    private float noteStep;
    private float notePadding;
    /**
     * Drag distance in pixels not yet turned into whole note steps; positive when the finger has
     * moved left, which moves towards higher note ids.
     */
    private float offset = 0;
    private Note note;
    private boolean receivedDown = false;
    /**
     * -1 means there is no previous touch position in the current drag.
     */
    private float lastTouchX = -1;
    private NoteChangedHandler onNoteChanged;
    private static final int NOTE_COUNT = 7;

    public PrefStringTuner(float width, float height, Paint fontPaint, NoteChangedHandler onNoteChanged) {
        this.onNoteChanged = onNoteChanged;
        this.textPaint = fontPaint;
        this.height = height;
        this.width = width;
        this.noteStep = fontPaint.measureText("A♯");
        // Spreads the gaps so the middle of the seven notes lands at width / 2 and the outer two
        // are half cut off; e.g. width 600 and noteStep 60 give padding (600 - 300) / 6 = 50,
        // placing centres at -30, 80, ... 300, ... 630.
        this.notePadding = (width - noteStep * (NOTE_COUNT-2)) / (NOTE_COUNT-1);
    }

    public void setNote(Note note) {
        this.note = note;
    }

    public boolean onTouchEvent(int action, float xPos, float yPos) {
        boolean invalidate = false;
        boolean released = false;
        if (receivedDown && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            receivedDown = false;
            released = true;
        }
        else if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            boolean inside = withinBounds(xPos, yPos);
            // Only a DOWN inside the strip starts a drag; MOVE events then keep scrolling even
            // when they leave it.
            if (inside && action == MotionEvent.ACTION_DOWN) receivedDown = true;
            if (receivedDown) {
                if (lastTouchX != -1) {
                    invalidate = true;
                    offset += lastTouchX - xPos;
                    float offsetStep = noteStep + notePadding;
                    if (Math.abs(offset) >= offsetStep) {
                        // The cast truncates toward zero, so the remainder keeps its sign; with
                        // offsetStep 110, offset 250 moves 2 notes and leaves 30, and -250 moves
                        // -2 and leaves -30.
                        int notesMoved = (int)(offset/ offsetStep);
                        note = Note.getById(note.GetId() + notesMoved);
                        offset -= notesMoved * offsetStep;
                        if (onNoteChanged != null) onNoteChanged.onNoteChanged(note);
                    }
                }
                lastTouchX = xPos;
            }
        }
        if (released) {
            float offsetStepHalf = (noteStep + notePadding) / 2f;
            // Snaps to the nearest note on release: a leftover past half a step counts as one more
            // note, e.g. 60 of a 110 step.
            if (Math.abs(offset) > offsetStepHalf) {
                if (offset > 0) note = Note.getById(note.GetId() + 1);
                else note = Note.getById(note.GetId() - 1);
                if (onNoteChanged != null) onNoteChanged.onNoteChanged(note);
            }
            invalidate = true;
            lastTouchX = -1;
            offset = 0;
        }
        return invalidate;
    }

    public void onDraw(Canvas canvas) {
        for (int i = 0; i < NOTE_COUNT; i++) {
            int posOffset = -(NOTE_COUNT-1)/2;
            Note n = Note.getById(note.GetId() + i + posOffset);
            drawCenteredText(canvas, n.GetNameSharp(), noteStep *(i -0.5f) + notePadding * i - offset, height / 2f);
        }

        // Draws a 2-pixel line along the bottom edge with the text paint.
        canvas.drawRect(0, height, width, 2 + height, textPaint);
    }

    private boolean withinBounds(float x, float y) {
        return
                (y > 0 && y < height)
                        && (x > 0 && x < width);
    }

    private void drawCenteredText(Canvas canvas, String text, float x, float y) {
        // Centres the glyphs' measured bounds, not the baseline, on (x, y).
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        canvas.drawText(text,
                x - textBounds.exactCenterX(),
                y - textBounds.exactCenterY(),
                textPaint);
    }

    public interface NoteChangedHandler {
        void onNoteChanged(Note note);
    }
}
