/*
 * Runs a tutorial as an ordered list of steps. Subclasses pass their Step array through setSteps
 * and may pass Previous and Next buttons through setButtons. init resets both views and shows the
 * first step. The shared currentStep index is moved by the button listeners and by dismissing a
 * help popup, and each of these then calls setUpStep. setUpStep either runs the step at that index
 * or, once the index passes the end, restores the views and tuning and reports completion, so
 * setSteps must be called before init.
 */
package lt.melmevio.learnguitarnotes.Tutorial;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import lt.melmevio.learnguitarnotes.MusicModels.Fretboard;
import lt.melmevio.learnguitarnotes.Preferences;
import lt.melmevio.learnguitarnotes.Views.FretboardView;
import lt.melmevio.learnguitarnotes.Views.HelpPopup;
import lt.melmevio.learnguitarnotes.Views.KeyboardView;

abstract public class TutorialController {
    protected KeyboardView keyboardView;
    protected FretboardView fretboardView;
    /**
     * Index of the step being shown: 0 is the first step, and a value equal to steps.length means
     * the tutorial has finished.
     */
    private int currentStep = 0;
    protected Fretboard fretboard;
    private Step[] steps;
    protected Context context;
    private ImageButton bNext;
    private ImageButton bPrevious;
    private OnTutorialDoneListener onTutorialDone;
    private View.OnClickListener onNextClickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            currentStep++;
            setUpStep();
        }
    };

    private View.OnClickListener onPreviousClickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            currentStep--;
            setUpStep();
        }
    };
    /**
     * Dismissing a popup counts as pressing Next, so tutorials built only from popups move forward
     * one step for each dismissal without needing any buttons.
     */
    private PopupWindow.OnDismissListener onPopupDismiss =  new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            currentStep++;
            setUpStep();
        }
    };

    public TutorialController(Context context, Fretboard fretboard, FretboardView fretboardView, KeyboardView keyboardView, OnTutorialDoneListener onTutorialDone) {
        this.context = context;
        this.fretboard = fretboard;
        this.fretboardView = fretboardView;
        this.keyboardView = keyboardView;
        this.onTutorialDone = onTutorialDone;
    }

    /**
     * Static mode is switched on for the whole tutorial and switched off again in cleanup, so init
     * and the done path bracket each other.
     */
    public void init() {
        fretboardView.reset();
        keyboardView.reset();
        fretboardView.setStaticEnabled(true);
        setUpStep();
    }

    protected void setSteps(Step[] steps) {
        this.steps = steps;
    }

    /**
     * Buttons are optional, which is why setUpStep checks bPrevious for null before touching it.
     */
    protected void setButtons(ImageButton bPrevious, ImageButton bNext) {
        this.bPrevious = bPrevious;
        this.bNext = bNext;
        this.bPrevious.setOnClickListener(onPreviousClickListener);
        this.bNext.setOnClickListener(onNextClickListener);
    }

    protected void popup(View target, String text) {
        HelpPopup popup = new HelpPopup(context, text);
        popup.setOnDismissListener(onPopupDismiss);
        popup.show(target);
    }

    private void cleanup() {
        keyboardView.reset();
        fretboardView.reset();
        fretboardView.setStaticEnabled(false);
        // The tuning is reloaded from Preferences because steps may replace the fretboard's tuning
        // for demonstration.
        fretboard.setTuning(Preferences.GetTuning());
    }

    private void setUpStep() {
        if(bPrevious != null) {
            // On the first step Previous is hidden and disabled, so the button cannot push the
            // index below 0.
            bPrevious.setVisibility(currentStep == 0 ? View.INVISIBLE : View.VISIBLE);
            bPrevious.setEnabled(currentStep != 0);
        }

        // Past the last step, cleanup and the callback run only when a listener was given; without
        // one the views stay in tutorial state.
        if(currentStep >= steps.length) {
            if(onTutorialDone != null){
                cleanup();
                onTutorialDone.tutorialDone();
            }
            return;
        }

        steps[currentStep].setUp();
    }

    /**
     * One screen of a tutorial; setUp must put the views and text into that step's state itself,
     * because stepping back reruns it after later steps have changed things.
     */
    protected interface Step {
        void setUp();
    }

    public interface OnTutorialDoneListener {
        void tutorialDone();
    }
}
