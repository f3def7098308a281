/*
 * Walks the user through how notes sit on the fretboard, in eleven text steps shown in tvTutorial
 * and moved with Previous and Next buttons taken from the given layout. Early steps replace the
 * tuning with a single A string and show note names. Later steps switch to standard tuning and
 * highlight frets by index or every place a note appears. When the tutorial ends, the base class
 * restores the saved tuning.
 */
package lt.melmevio.learnguitarnotes.Tutorial;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import lt.melmevio.learnguitarnotes.MusicModels.Fretboard;
import lt.melmevio.learnguitarnotes.MusicModels.Note;
import lt.melmevio.learnguitarnotes.MusicModels.Tuning;
import lt.melmevio.learnguitarnotes.R;
import lt.melmevio.learnguitarnotes.Views.FretboardView;
import lt.melmevio.learnguitarnotes.Views.KeyboardView;

public class TutorialFretboardController extends TutorialController {
    /**
     * These anonymous steps read tvTutorial and tvStatus only when setUp runs, which happens after
     * the constructor has assigned them, even though this initializer runs first.
     */
    private Step[] helpSteps = {
            new Step() {
                @Override
                public void setUp() {
                    // Clears the status text so only the tutorial message is visible.
                    tvStatus.setText("");
                    tvTutorial.setText(Html.fromHtml("Welcome to Learn Guitar Notes! This short tutorial will get you going."));
                }
            },
            new Step() {
                @Override
                public void setUp() {
                    // Builds a tuning from the id of A alone, which the message describes as a
                    // single string, so fret indices map directly onto the twelve notes from A.
                    fretboard.setTuning(Tuning.fromString("" + Note.A.GetId()));
                    fretboardView.setShowNotes(true);
                    tvTutorial.setText(Html.fromHtml("There are 12 notes, <b>A</b> to <b>G♯</b>. They're on the string above."));
                }
            },
            new Step() {
                @Override
                public void setUp() {
                    tvTutorial.setText(Html.fromHtml("The notes are in alphabetical order."));
                }
            },
            new Step() {
                @Override
                public void setUp() {
                    tvTutorial.setText(Html.fromHtml("Some notes have sharp (<b>♯</b>) versions, these are noted with a darker shade."));
                }
            },
            new Step() {
                @Override
                public void setUp() {
                    // Previous from the next step comes back here, so the single string is set
                    // up again.
                    fretboard.setTuning(Tuning.fromString("" + Note.A.GetId()));
                    fretboardView.setShowNotes(true);
                    fretboardView.clearHighlightedFrets();
                    tvTutorial.setText(Html.fromHtml("The notes loop - <b>G♯</b> back to <b>A</b>, but this time an octave higher."));
                }
            },
            new Step() {
                @Override
                public void setUp() {
                    // Going back from the next step returns here, so standard tuning and hidden
                    // notes are set again each time.
                    fretboard.setTuning(Tuning.getStandard());
                    fretboardView.setShowNotes(false);
                    tvTutorial.setText(Html.fromHtml("The note a string is tuned to is crucial. Look at the 3rd fret on the <b>" + fretboard.getTuning().getString(1).GetName() + "</b> string."));
                    // Index 14 is the fret the message calls the 3rd fret on string 1, the same
                    // index the next step counts through.
                    fretboardView.highlightFret(14);
                }
            },
            new Step() {
                @Override
                public void setUp() {
                    fretboardView.clearHighlightedFrets();
                    String stringName = fretboard.getTuning().getString(1).GetName();
                    int fret = 14;
                    // With string 1 tuned to A, for example, indices 12, 13 and 14 are listed as
                    // the 1st, 2nd and 3rd frets, giving A, then the names at those three indices.
                    String msg = "Count 3 notes from <b>" + stringName + "</b>, you have ";
                    msg += "<b>" + stringName + "</b>, ";
                    msg += "<b>" + fretboard.getFrets()[fret - 2].GetName() + "</b> (1st), ";
                    msg += "<b>" + fretboard.getFrets()[fret - 1].GetName() + "</b> (2nd), ";
                    msg += "<b>" + fretboard.getFrets()[fret].GetName() + "</b> (3rd fret).";
                    tvTutorial.setText(Html.fromHtml(msg));
                    fretboardView.highlightFret(fret);
                }
            },
            new Step() {
                @Override
                public void setUp() {
                    fretboardView.clearHighlightedFrets();
                    // Each string spans 12 fret indices, so i*12 - 1 gives the last fret of each
                    // string, for example 11 and 23 for the first two strings.
                    for(int i=1; i<= fretboard.getStringCount(); i++) {
                        fretboardView.highlightFret(i*12 - 1);
                    }
                    tvTutorial.setText(Html.fromHtml("There are only 12 notes, so the 12th fret is the same as the string."));
                }
            },
            new Step() {
                @Override
                public void setUp() {
                    fretboardView.clearHighlightedFrets();
                    tvTutorial.setText(Html.fromHtml("Knowing the places a note appears on the fretboard is important. <b>E</b> is shown."));
                    // This highlight is not cleared in the last two steps, so E stays marked until
                    // the tutorial ends and init or cleanup resets the view.
                    fretboardView.highlightNote(Note.E);
                }
            },
            new Step() {
                @Override
                public void setUp() {
                    tvTutorial.setText("If you know this you can play in key at any position on the fretboard.");
                }
            },
            new Step() {
                @Override
                public void setUp() {
                    tvTutorial.setText(Html.fromHtml("That's all you need to get started! You can always view this later."));
                }
            }
    };
    private TextView tvTutorial;
    private TextView tvStatus;

    public TutorialFretboardController(Context context, TextView tvStatus, View layout, FretboardView fretboardView, KeyboardView keyboardView, Fretboard fretboard, OnTutorialDoneListener onTutorialDone) {
        super(context, fretboard, fretboardView, keyboardView, onTutorialDone);
        tvTutorial = (TextView) layout.findViewById(R.id.tvTutorial);
        this.tvStatus = tvStatus;
        // Standard tuning is set before any step runs, so the welcome step shows a normal
        // fretboard.
        fretboard.setTuning(Tuning.getStandard());
        ImageButton bPrevious = (ImageButton) layout.findViewById(R.id.bTutorialPrevious);
        ImageButton bNext = (ImageButton) layout.findViewById(R.id.bTutorialNext);
        setButtons(bPrevious, bNext);
        // Steps are registered last; the caller must still call init to reset the views and show
        // the first step.
        setSteps(helpSteps);
    }
}
