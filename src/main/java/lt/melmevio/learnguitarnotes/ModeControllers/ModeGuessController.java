/*
 * Round where one fret is highlighted and the player names its note on the keyboard view.
 * displayGuess installs the key listener and marks the randomized fret. A key press goes to the
 * model and ends the round through answered. Feedback records a timed hit or a miss per tuning.
 * After a miss it marks both the right note and the pressed note on the keyboard, and asks for a
 * tap before continuing.
 */
package lt.melmevio.learnguitarnotes.ModeControllers;

import android.widget.TextView;

import lt.melmevio.learnguitarnotes.ModeModels.ModeGuessModel;
import lt.melmevio.learnguitarnotes.MusicModels.Fretboard;
import lt.melmevio.learnguitarnotes.MusicModels.Note;
import lt.melmevio.learnguitarnotes.Statistics.Statistics;
import lt.melmevio.learnguitarnotes.Views.FretboardView;
import lt.melmevio.learnguitarnotes.Views.KeyboardView;

public class ModeGuessController extends ModeControllerBase {
    public ModeGuessController(Fretboard fretboard, TextView tvStatus, FretboardView fretboardView, KeyboardView keyboardView) {
        super("Guess", new ModeGuessModel(fretboard), tvStatus, fretboardView, keyboardView);
    }

    @Override
    public long getMeanTime () {
        return Statistics.getInstance().getMeanGuessTime(model.getFretboard().getTuning());
    }

    @Override
    protected void displayGuess() {
        // The listener is set again each round, so key clicks reach this controller's model.
        keyboardView.setOnKeyClickListener(onKeyClick);

        // Highlight fret
        fretboardView.highlightFret(((ModeGuessModel)model).getRandomizedFret());

        tvStatus.setText("What is the note being shown?");
    }

    @Override
    public void displayFeedback() {
        ModeGuessModel m = (ModeGuessModel) model;

        if(m.wasLastCorrect()) {
            Statistics.getInstance().onGuessCorrect(m.getFretboard().getTuning(), m.getRandomizedFret(), getGuessTime());
        } else {
            Statistics.getInstance().onGuessWrong(m.getFretboard().getTuning(),  m.getRandomizedFret());

            // Display correct answer
            displayCorrectAnswer();

            // Display wrong Answer
            keyboardView.highlightWrong(m.getLastGuess());

            tvStatus.setText("Incorrect, it was " + m.getLastAnswer().GetName());
        }
    }

    @Override
    public boolean shouldWaitForTap() {
        return !model.wasLastCorrect();
    }

    @Override
    protected void displayCorrectAnswer() {
        // Only the keyboard shows the answer, while the fret stays highlighted from displayGuess.
        keyboardView.highlightCorrect(((ModeGuessModel) model).getLastAnswer());
    }

    @Override
    public void onSkip() {
        displayCorrectAnswer();
        // Skipping shows the answer without calling answered, so no statistics or callback fire.
        tvStatus.setText("It was " + ((ModeGuessModel) model).getLastAnswer().GetName() + ", tap to continue");
    }

    private KeyboardView.OnKeyClickListener onKeyClick = new KeyboardView.OnKeyClickListener() {
        @Override
        public void onClick(Note n) {
            ModeGuessModel m = (ModeGuessModel) model;

            // Any key press ends the round, and correctness is left to the model.
            m.guess(n);
            answered();
        }
    };
}
