/*
 * Shows four popups pointing at features added in this release, anchored to the status bar, the
 * options button and the score view. Each dismissal advances to the next popup, and dismissing the
 * fourth ends the intro. The fretboard and keyboard views are passed to the base class so that
 * init and cleanup can reset them.
 */
package lt.melmevio.learnguitarnotes.Tutorial;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.TextView;

import lt.melmevio.learnguitarnotes.MusicModels.Fretboard;
import lt.melmevio.learnguitarnotes.Views.FretboardView;
import lt.melmevio.learnguitarnotes.Views.KeyboardView;
import lt.melmevio.learnguitarnotes.Views.ScoreView;

public class Version21IntroController extends TutorialController {
    private Step[] introSteps = {
            new Step() {
                @Override
                public void setUp() {
                    popup(tvStatus, "A few new features have been added in 2.1 as well as numerous bug fixes");
                }
            },
            new Step() {
                @Override
                public void setUp() {
                    popup(bOptions, "You can now change the game mode and the notes you're practicing");
                }
            },
            new Step() {
                @Override
                public void setUp() {
                    popup(scoreView, "See your score as you play, tap to see all time statistics");
                }
            },
            new Step() {
                @Override
                public void setUp() {
                    // The closing message is anchored to the status bar, the same anchor as the
                    // first popup.
                    popup(tvStatus, "Thanks to everyone who provided feedback!");
                }
            }
    };
    private TextView tvStatus;
    private ImageButton bOptions;
    private ScoreView scoreView;

    public Version21IntroController(Context context, Fretboard fretboard, TextView tvStatus,
                                    FretboardView fretboardView, KeyboardView keyboardView,
                                    ScoreView scoreView, ImageButton bOptions, OnTutorialDoneListener onTutorialDone) {
        super(context, fretboard, fretboardView, keyboardView, onTutorialDone);
        this.tvStatus = tvStatus;
        this.bOptions = bOptions;
        this.scoreView = scoreView;
        // There are no Previous or Next buttons here, so popup dismissal alone drives the steps
        // forward.
        setSteps(introSteps);
    }
}
