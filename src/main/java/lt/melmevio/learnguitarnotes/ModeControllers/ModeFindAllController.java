/*
 * Round where the player taps every fret that holds a randomized note. displayGuess enables touch
 * and installs the fret listener. Each tap goes to the model, and the status line then reports a
 * repeat, a correct fret with the count left, or the note actually tapped. The round ends through
 * answered only when a correct tap leaves no frets, so wrong taps never finish it. Because of
 * that, feedback only records a time and no tap is awaited.
 */
package lt.melmevio.learnguitarnotes.ModeControllers;

import android.text.Html;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import lt.melmevio.learnguitarnotes.ModeModels.ModeFindAllModel;
import lt.melmevio.learnguitarnotes.MusicModels.Fretboard;
import lt.melmevio.learnguitarnotes.Statistics.Statistics;
import lt.melmevio.learnguitarnotes.Views.FretboardView;
import lt.melmevio.learnguitarnotes.Views.KeyboardView;

public class ModeFindAllController extends ModeControllerBase {
    public ModeFindAllController(Fretboard fretboard, TextView tvStatus, FretboardView fretboardView, KeyboardView keyboardView) {
        super("FindAll", new ModeFindAllModel(fretboard), tvStatus, fretboardView, keyboardView);
    }

    @Override
    public long getMeanTime () {
        // Statistics are kept per tuning, so the mean is read for the board's current tuning.
        return Statistics.getInstance().getMeanFindAllTime(model.getFretboard().getTuning());
    }

    @Override
    protected void displayGuess() {
        ModeFindAllModel m = (ModeFindAllModel) model;

        fretboardView.setTouchEnabled(true);
        fretboardView.setOnFretClickListener(onFretClickListener);
        tvStatus.setText(Html.fromHtml("Find all frets for <b>" + m.getRandomizedNote().GetName() + "</b>"));
    }

    @Override
    public void displayFeedback() {
        ModeFindAllModel m = (ModeFindAllModel) model;
        // Always logged as correct, because answered is only reached here after the last matching
        // fret was found.
        Statistics.getInstance().onFindAllCorrect(m.getFretboard().getTuning(), m.getRandomizedNote(), getGuessTime());
    }

    @Override
    public boolean shouldWaitForTap() {
        return false;
    }

    @Override
    protected void displayCorrectAnswer() {
        // Disable fretboard touch, display correct answers
        fretboardView.setTouchEnabled(false);
        // Clears the player's partial highlights before every fret of the target note is marked.
        fretboardView.clearHighlightedFrets();
        fretboardView.highlightNote(((ModeFindAllModel) model).getRandomizedNote());
    }

    @Override
    public void onSkip() {
        // Skipping reveals the answer without calling answered, so no analytics event or callback
        // fires here.
        displayCorrectAnswer();
        String noteName = ((ModeFindAllModel) model).getRandomizedNote().GetName();
        tvStatus.setText(Html.fromHtml("Showing correct frets for <b>" + noteName + "</b>"));
    }

    private FretboardView.OnFretClickListener onFretClickListener = new FretboardView.OnFretClickListener() {
        @Override
        public void onClick(int fret) {
            ModeFindAllModel m = (ModeFindAllModel) model;

            m.guess(fret);

            // The repeat check comes before correctness, so a fret already found gets no second
            // analytics event or highlight.
            if (m.isLastDuplicate()) {
                tvStatus.setText(Html.fromHtml("You already found that fret for <b>" + m.getRandomizedNote().GetName() + "</b>"));
            } else if (m.wasLastCorrect()) {
                EasyTracker.getTracker().trackEvent("PlayStats", "FindAll", "CorrectFret", 1L);

                fretboardView.highlightFret(fret);

                // If the model reports 2 after a correct tap, the status reads "2 left"; once it
                // reports 0, the round ends instead of updating the text.
                if (m.getFretsLeft() == 0) {
                    answered();
                } else {
                    tvStatus.setText(Html.fromHtml("Correct, that was <b>" + m.getRandomizedNote().GetName() + "</b>" + ", " + m.getFretsLeft() + " left"));
                }
            } else {
                EasyTracker.getTracker().trackEvent("PlayStats", "FindAll", "WrongFret", 1L);

                // The tapped fret index looks up the board's fret array to name the note that was
                // actually hit.
                tvStatus.setText(Html.fromHtml("Incorrect, that was <b>" + m.getFretboard().getFrets()[fret].GetName() + "</b>, not <b>" + m.getRandomizedNote().GetName() + "</b>"));
            }
        }
    };

}
