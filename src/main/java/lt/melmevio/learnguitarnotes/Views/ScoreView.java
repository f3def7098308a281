/*
 * Shows a running score: a square badge centred in the view, filled green from the top in
 * proportion to correct answers and red below, cut to the shape of a mask image, with a number
 * drawn over it. correct() and wrong() update the counts and start a short animation in which "+1"
 * or "-1" shrinks to normal size, after which the net score is shown. onSizeChanged builds the
 * square, text size and bitmaps that onDraw needs, and maskLock keeps onDraw from using the
 * bitmaps while they are recycled and replaced.
 */
package lt.melmevio.learnguitarnotes.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import lt.melmevio.learnguitarnotes.R;

public class ScoreView extends View {
    private RectF rect;
    private Paint textPaint;
    private Paint correctPaint;
    private Paint wrongPaint;
    private Bitmap mask;
    private Paint resultPaint;

    /**
     * Offscreen bitmap the size of the mask, into which the coloured bars are drawn and masked on
     * each frame.
     */
    private Bitmap result;
    private float roundRadius;
    private Rect bounds = new Rect();
    private String text = "0";
    private float textSize;
    /**
     * Milliseconds of the +1/-1 animation still to run; 0 means the net score is shown.
     */
    private long timeLeft;
    private long lastTime;
    private static final long DURATION = 600;
    private long wrong = 0;
    private long correct = 0;
    private Object maskLock = new Object();

    public ScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.rgb(255, 255, 255));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        correctPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        correctPaint.setColor(Color.rgb(86,182,0));

        wrongPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wrongPaint.setColor(Color.rgb(182,0,0));

        resultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the bars already drawn only where the mask is opaque, scaled by the mask's
        // alpha.
        resultPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /**
     * Counts a correct answer and animates
     *  the view as the score changes
     */
    public void correct() {
        correct++;
        text = "+1";
        lastTime = System.currentTimeMillis();
        timeLeft = DURATION;
        invalidate();
    }

    /**
     * Same as correct(), for a wrong answer.
     */
    public void wrong() {
        wrong++;
        text = "-1";
        lastTime = System.currentTimeMillis();
        timeLeft = DURATION;
        invalidate();
    }


    @Override
    public void onDraw(Canvas canvas) {

        // E.g. 3 correct and 1 wrong give 0.75, so the top three quarters are green. With no
        // answers at all 0/0 yields NaN; the next line shows a fully green badge whenever nothing
        // is wrong.
        float correctRatio = (float)correct/(wrong+correct);
        if (wrong == 0) correctRatio = 1f;

        synchronized (maskLock) {
            if (result != null && !result.isRecycled() &&
                    mask != null && !mask.isRecycled()) {

                float yPos = rect.height() * correctRatio;

                Canvas resultCanvas = new Canvas(result);
                resultCanvas.drawRect(0,0, rect.width(), yPos, correctPaint);
                resultCanvas.drawRect(0,yPos, rect.width(), rect.height(), wrongPaint);
                resultCanvas.drawBitmap(mask, 0, 0, resultPaint);
                canvas.drawBitmap(result, rect.left, rect.top, new Paint());
            }
        }
        if (timeLeft > 0) {
            // The text shrinks from twice to normal size over DURATION ms.
            textPaint.setTextSize(textSize * (1 + (float)timeLeft / DURATION));
            long time = System.currentTimeMillis();
            // Subtracts the wall-clock time since the last frame, so the animation length does not
            // depend on frame rate; the invalidate() below keeps requesting frames until it ends.
            timeLeft -= time - lastTime;
            lastTime = time;
            if (timeLeft <= 0) {
                timeLeft = 0;
                // Ends the animation by showing the net score, e.g. 5 correct and 2 wrong show
                // "3".
                text = "" + (correct - wrong);
                textPaint.setTextSize(textSize);
            }
            invalidate();
        }

        textPaint.getTextBounds(text, 0, text.length(), bounds);
        float x = rect.centerX() - bounds.centerX();
        float y = rect.centerY() - bounds.centerY();
        canvas.drawText(text, x, y, textPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Centres a square of side h horizontally: w 300 and h 100 give padding 100 and a square
        // from x 100 to 200.
        float padding = (w - h) / 2f;
        rect = new RectF(padding, 0, h+padding, h);
        roundRadius = rect.height() / 7f;
        textSize = rect.width() / 2f;
        textPaint.setTextSize(textSize);
        synchronized (maskLock) {
            if (mask != null) mask.recycle();
            if (result != null) result.recycle();

            Bitmap bMask = BitmapFactory.decodeResource(getContext().getResources(),
                    R.drawable.icon_mask);
            // Scales the decoded mask to the square's size and frees the unscaled copy; if it
            // already matches, it is used as is.
            if ((int)rect.width() != bMask.getWidth() ||
                    (int)rect.height() != bMask.getHeight()) {
                mask = Bitmap.createScaledBitmap(bMask,
                    (int)rect.width(), (int)rect.height(), true);
                bMask.recycle();
            }
            else mask = bMask;

            // ARGB_8888 keeps an alpha channel, which the DST_IN masking needs.
            result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        }
    }
}
