/*
 * Shared base for one quiz round. init stores the answer callback, starts the clock, has the model
 * pick a new question and lets the subclass draw it. A subclass input handler calls answered when
 * the round ends. answered measures the elapsed time, sends a correct or wrong analytics event,
 * and then fires the callback. The model's verdict drives both wasCorrect and that event choice,
 * so the model must have recorded a guess before answered runs.
 */
package lt.melmevio.learnguitarnotes.ModeControllers;

import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import lt.melmevio.learnguitarnotes.ModeModels.ModeModelBase;
import lt.melmevio.learnguitarnotes.Views.FretboardView;
import lt.melmevio.learnguitarnotes.Views.KeyboardView;

public abstract class ModeControllerBase {
    public interface OnAnsweredListener {
        public void onAnswered();
    }

    protected ModeModelBase model;

    protected TextView tvStatus;
    protected FretboardView fretboardView;
    protected KeyboardView keyboardView;

    /**
     * Milliseconds between the last init and the last answered call; zero until the first answer.
     */
    protected long getGuessTime() { return guessTime; }
    private long guessTime;
    private long guessStartTime;

    private OnAnsweredListener callback;
    protected String tag;

    public ModeControllerBase(String tag, ModeModelBase model, TextView tvStatus, FretboardView fretboardView, KeyboardView keyboardView) {
        this.tag = tag;
        this.model = model;
        this.tvStatus = tvStatus;
        this.fretboardView = fretboardView;
        this.keyboardView = keyboardView;
    }

    public void init(OnAnsweredListener callback) {
        this.callback = callback;
        guessStartTime = System.currentTimeMillis();
        model.randomize();
        displayGuess();
    }

    /**
     * Requires an earlier init, which sets both the callback and the start time. For example, a
     * start at 1000 ms and an answer at 3500 ms gives 2500, sent as CorrectTime when correct.
     */
    protected void answered() {
        guessTime = System.currentTimeMillis() - guessStartTime;

        // Statistics
        if (model.wasLastCorrect()) {
            EasyTracker.getTracker().trackEvent("PlayStats", tag, "Correct", 1L);
            EasyTracker.getTracker().trackEvent("PlayStats", tag, "CorrectTime", guessTime);
        } else {
            EasyTracker.getTracker().trackEvent("PlayStats", tag, "Wrong", 1L);
        }

        callback.onAnswered();
    }

    public boolean wasCorrect() {
        return model.wasLastCorrect();
    }

    // Display

    protected abstract void displayGuess();

    public abstract void displayFeedback();

    public abstract boolean shouldWaitForTap();

    protected abstract void displayCorrectAnswer();

    public abstract void onSkip();

    public abstract long getMeanTime();
}
