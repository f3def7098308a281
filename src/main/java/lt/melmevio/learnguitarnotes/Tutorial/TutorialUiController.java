/*
 * Tours the main game screen with nine popups, each anchored to the control it describes. No
 * buttons are registered, so the only way forward is to dismiss each popup, which advances the
 * shared step index. Dismissing the last popup finishes the tutorial and triggers the base class
 * cleanup.
 */
package lt.melmevio.learnguitarnotes.Tutorial;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.TextView;

import lt.melmevio.learnguitarnotes.MusicModels.Fretboard;
import lt.melmevio.learnguitarnotes.Views.FretboardView;
import lt.melmevio.learnguitarnotes.Views.KeyboardView;
import lt.melmevio.learnguitarnotes.Views.ScoreView;
import lt.melmevio.learnguitarnotes.Views.TimerView;

public class TutorialUiController extends TutorialController {
    private Step[] uiSteps = {
            new Step() {
                @Override
                public void setUp() {
                    // The status bar is the anchor for this first explanation.
                    popup(tvStatus, "This is the status bar. It shows what you should do next.");
                }
            },
            new Step() {
                @Override
                public void setUp() {
                    popup(fretboardView, "Tap the nut to change your tuning or flip to left handed mode");
                }
            },
            new Step() {
                @Override
                public void setUp() {
                    popup(bOptions, "Change the game mode or the notes you're practicing");
                }
            },
            new Step() {
                @Override
                public void setUp() {
                    // The click changes the show-notes state before the popup explains it, and the
                    // next step clicks it again. Because there is no Previous button, the two
                    // clicks always run in this order.
                    bShowNotes.performClick();
                    popup(bShowNotes, "Tap this to see all the notes on the fretboard");
                }
            },
            new Step() {
                @Override
                public void setUp() {
                    // This second click reverses the change made in the step before, and the popup
                    // then moves on to the score view.
                    bShowNotes.performClick();
                    popup(scoreView, "See your score, tap to see all time statistics");
                }
            },
            new Step() {
                @Override
                public void setUp() {
                    popup(timerView, "Push yourself to speed up by checking the timer");
                }
            },
            new Step() {
                @Override
                public void setUp() {
                    popup(bSkip, "If you want to do a different challenge, tap skip");
                }
            },
            new Step() {
                @Override
                public void setUp() {
                    // The last two steps both point at the keyboard; dismissing the second one
                    // moves the index past the end.
                    popup(keyboardView, "The piano keyboard is a useful reference for note order");
                }
            },
            new Step() {
                @Override
                public void setUp() {
                    popup(keyboardView, "It's also used for guessing what note is marked on the fretboard");
                }
            }
    };
    private TextView tvStatus;
    private ImageButton bOptions;
    private ScoreView scoreView;
    private ImageButton bShowNotes;
    private ImageButton bSkip;
    private TimerView timerView;

    public TutorialUiController(Context context, Fretboard fretboard, TextView tvStatus,
                                FretboardView fretboardView, KeyboardView keyboardView, TimerView timerView,
                                ScoreView scoreView, ImageButton bOptions, ImageButton bShowNotes,
                                ImageButton bSkip, OnTutorialDoneListener onTutorialDone) {
        super(context, fretboard, fretboardView, keyboardView, onTutorialDone);
        this.tvStatus = tvStatus;
        this.bOptions = bOptions;
        this.scoreView = scoreView;
        this.bShowNotes = bShowNotes;
        this.bSkip = bSkip;
        this.timerView = timerView;
        // Only steps are set; init must be called afterwards to reset the views and show the first
        // popup.
        setSteps(uiSteps);
    }
}
