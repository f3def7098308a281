/*
 * Draws a countdown clock: a circle with a pie slice for the share of time left, starting at the
 * top, plus the whole seconds left once under ten, or a speed word after the countdown is stopped.
 * start() sets the length and begins, and each onDraw subtracts elapsed wall-clock time and
 * requests another frame until time runs out. stop() rates how much time remained, while cancel()
 * clears without a rating. onSizeChanged must run before drawing, since it sets the square the
 * clock fills.
 */
package lt.melmevio.learnguitarnotes.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class TimerView extends View {

    private RectF arcRect;
    private long lastTime;
    private long timeLeft;
    private Paint clockBgPaint;
    private Paint clockArcPaint;
    private Paint textPaint;
    private Rect bounds = new Rect();
    private long duration = 1; // not zero to avoid div by 0
    private String feedbackText = "";

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.rgb(255, 255, 255));
        textPaint.setAntiAlias(true);

        clockBgPaint = new Paint();
        clockBgPaint.setAntiAlias(true);
        clockBgPaint.setColor(Color.rgb(44, 102, 140));

        clockArcPaint = new Paint();
        clockArcPaint.setAntiAlias(true);
        clockArcPaint.setColor(Color.rgb(221, 201, 65));
    }

    public void start(long dur) {
        feedbackText = "";
        duration = dur;
        lastTime = System.currentTimeMillis();
        timeLeft = dur;
        invalidate();
    }

    public void cancel() {
        timeLeft = 0;
        feedbackText = "";
        invalidate();
    }

    public void stop() {
        if (timeLeft > 0) {
            // Rates by the share of time left: with 10000 ms, 6000 ms left gives 0.6, so "Fast".
            // Does nothing once the countdown has already reached 0.
            float ratio = (float)timeLeft / duration;
            if (ratio > 0.75f) feedbackText = "Quick!";
            else if (ratio > 0.5f) feedbackText = "Fast";
            else if (ratio > 0.25f) feedbackText = "Usual";
            else feedbackText = "Slow";
            timeLeft = 0;
            invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawCircle(arcRect.centerX(),
                arcRect.centerY(),
                arcRect.width() / 2f,
                clockBgPaint);
        // A negative sweep from -90 degrees draws from 12 o'clock counterclockwise; the slice is a
        // full circle at start and shrinks as time passes.
        canvas.drawArc(arcRect, -90f, -360f * timeLeft / duration, true, clockArcPaint);

        String timer = null;
        // Truncates, so 9999 ms shows 9; from 10000 ms up no number is drawn, because timer stays
        // null.
        int secondsLeft = (int)((float)timeLeft / 1000);
        if (timeLeft <= 0) timer = feedbackText;
        else if (secondsLeft < 10) timer = "" + secondsLeft;

        if (timer != null) {
            textPaint.getTextBounds(timer, 0, timer.length(), bounds);
            canvas.drawText(timer,
                    arcRect.centerX() - bounds.centerX(),
                    arcRect.centerY() - bounds.centerY(),
                    textPaint);
        }

        if (timeLeft > 0) {
            long time = System.currentTimeMillis();
            timeLeft -= time - lastTime;
            lastTime = time;
            // Clamps so a late frame cannot leave a negative time or a reversed arc.
            if (timeLeft < 0) timeLeft = 0;
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float padding = (w - h) / 2f;
        // Same centring as a square of side h in a wider view; the text is then sized to half the
        // square's width.
        arcRect = new RectF(padding, 0, h + padding, h);
        textPaint.setTextSize(arcRect.width() / 2f);
    }
}
