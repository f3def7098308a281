/*
 * Round where a randomized note is named and the player taps one fret to place it. displayGuess
 * enables touch, installs the fret listener and also highlights that note on the keyboard view.
 * The first tap goes to the model and immediately ends the round through answered. Feedback then
 * shows every fret of the note and records a timed hit or a miss per tuning. After a miss, the
 * status line and shouldWaitForTap keep the answer up until the player taps.
 */
package lt.melmevio.learnguitarnotes.ModeControllers;

import android.text.Html;
import android.widget.TextView;

import lt.melmevio.learnguitarnotes.ModeModels.ModeFindModel;
import lt.melmevio.learnguitarnotes.MusicModels.Fretboard;
import lt.melmevio.learnguitarnotes.MusicModels.Note;
import lt.melmevio.learnguitarnotes.Statistics.Statistics;
import lt.melmevio.learnguitarnotes.Views.FretboardView;
import lt.melmevio.learnguitarnotes.Views.KeyboardView;

public class ModeFindController extends ModeControllerBase {
    public ModeFindController(Fretboard fretboard, TextView tvStatus, FretboardView fretboardView, KeyboardView keyboardView) {
        super("Find", new ModeFindModel(fretboard), tvStatus, fretboardView, keyboardView);
    }

    @Override
    public long getMeanTime () {
        return Statistics.getInstance().getMeanFindTime(model.getFretboard().getTuning());
    }

    @Override
    protected void displayGuess() {
        Note n = ((ModeFindModel) model).getRandomizedNote();

        fretboardView.setTouchEnabled(true);
        fretboardView.setOnFretClickListener(onFretClickListener);

        keyboardView.highlightCorrect(n);
        tvStatus.setText(Html.fromHtml("Find <b>" + n.GetName() + "</b> on the fretboard"));
    }

    @Override
    public void displayFeedback() {
        // Display correct answer
        displayCorrectAnswer();

        ModeFindModel m = (ModeFindModel) model;
        String noteName = m.getRandomizedNote().GetName();

        // A correct answer leaves the status prompt unchanged; only the wrong branch rewrites it.
        if(m.wasLastCorrect())
            Statistics.getInstance().onFindCorrect(m.getFretboard().getTuning(), m.getRandomizedNote(), getGuessTime());
        else {
            Statistics.getInstance().onFindWrong(m.getFretboard().getTuning(), m.getRandomizedNote());
            tvStatus.setText(Html.fromHtml("Incorrect! <b>" + noteName + "</b> highlighted."));
        }
    }

    @Override
    public boolean shouldWaitForTap() {
        // Correct answers move on at once, while a wrong one keeps the highlighted frets showing
        // until a tap.
        return !model.wasLastCorrect();
    }

    @Override
    protected void displayCorrectAnswer() {
        // Show all frets of the note and disable fretboard click
        fretboardView.clearHighlightedFrets();
        fretboardView.highlightNote(((ModeFindModel) model).getRandomizedNote());
        fretboardView.setTouchEnabled(false);
    }

    @Override
    public void onSkip() {
        displayCorrectAnswer();
        Note n = ((ModeFindModel) model).getRandomizedNote();
        // Plain text here, unlike the HTML status lines elsewhere, so the note name is not bold.
        // Skipping also does not call answered, so nothing is recorded.
        tvStatus.setText("Here are all frets for " + n.GetName() + ", tap to continue");
    }

    private FretboardView.OnFretClickListener onFretClickListener = new FretboardView.OnFretClickListener() {
        @Override
        public void onClick(int fret) {
            ModeFindModel m = (ModeFindModel) model;

            // One tap always ends the round, right or wrong; the model alone decides which.
            m.guess(fret);

            answered();
        }
    };
}
