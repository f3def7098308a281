/*
 * Checks the model and view rules the game rests on: tuning strings and fret lookup, note names
 * and transposition, weighted draws, decaying means, statistics weights, find-all bookkeeping,
 * keyboard hit areas, timer ratings and the PrefButton label's place. Before every test,
 * Preferences and Statistics are set up again on the application context. Views are laid out by
 * hand and drawn into bitmap canvases whose shadows record the draw calls. The keyboard gets
 * synthetic touch events fed straight to onTouchEvent.
 */
package lt.melmevio.learnguitarnotes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lt.melmevio.learnguitarnotes.ModeModels.ModeFindAllModel;
import lt.melmevio.learnguitarnotes.MusicModels.Fretboard;
import lt.melmevio.learnguitarnotes.MusicModels.Note;
import lt.melmevio.learnguitarnotes.MusicModels.Tuning;
import lt.melmevio.learnguitarnotes.Statistics.BiasedRandom;
import lt.melmevio.learnguitarnotes.Statistics.DecayingMean;
import lt.melmevio.learnguitarnotes.Statistics.Statistics;
import lt.melmevio.learnguitarnotes.Views.KeyboardView;
import lt.melmevio.learnguitarnotes.Views.PrefButton;
import lt.melmevio.learnguitarnotes.Views.TimerView;

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * JUnit builds a new instance for every test, so these fields are never shared between tests.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final Tuning standard = Tuning.getStandard();
    private final Tuning bass = Tuning.getBassStandard();

    @Before
    public void init() {
        // Both singletons are set up before each test so that they are bound to this test's
        // application context.
        Preferences.init(context);
        Statistics.init(context);
    }

    @Test
    public void tuningsRoundTripAndFindEveryFretOfANote() {
        // The top string comes first, so this order matches the name E-B-G-D-A-E.
        assertEquals("0-7-3-10-5-0-", standard.toString());
        assertEquals(standard, Tuning.fromString(standard.toString()));
        assertEquals("G-D-A-E", Tuning.fromString(bass.toString()).getName());
        // Frets are numbered string * 12 + fret - 1, so 11 is the twelfth fret of the first string
        // and 16 the fifth fret of the second.
        assertEquals(Arrays.asList(11, 16, 32, 37, 54, 71), standard.getFretsForNote(Note.E));
        // Index 0 is the first fret of the top E string, one semitone up.
        assertEquals(Note.F, standard.getFrets()[0]);

        Tuning t = Tuning.getStandard();
        // The tuning already has six strings, so adding another leaves the count at six.
        t.addString(Note.E, true);
        assertEquals(6, t.getStringCount()); // six at most
        // Six removals on six strings stop at one string.
        for (int i = 0; i < 6; i++) t.removeString(0);
        assertEquals("0-", t.toString()); // the last string stays
        // Twelve frets per string, so one string gives 12.
        assertEquals(12, t.getFretCount());
    }

    @Test
    public void notesAreNamedAndTransposedBySemitones() {
        assertEquals("A♯(B♭)", Note.As.GetName());
        assertEquals("A♭", Note.Gs.GetNameFlat());
        assertEquals("C♯", Note.Cs.GetNameSharp());
        assertEquals("E", Note.E.GetName());
        assertEquals(Note.Ds, Note.E.Transpose(-1));
        assertEquals(Note.E, Note.B.Transpose(5));
        // getById takes negative ids and still returns a note.
        assertEquals(Note.Ds, Note.getById(-13));
        List<Note> black = new ArrayList<>();
        for (Note n : Note.values()) if (n.isBlackKey()) black.add(n);
        // The list follows the order of Note.values().
        assertEquals(Arrays.asList(Note.Fs, Note.Gs, Note.As, Note.Cs, Note.Ds), black);
    }

    @Test
    public void biasedRandomNeverDrawsAZeroWeight() {
        BiasedRandom rnd = new BiasedRandom();
        rnd.setBiases(new float[] { 0, 1, 0, 3, 0 });
        int[] drawn = new int[5];
        // Over 2000 draws the weights 1 and 3 give about 500 and 1500, so index 3 should come up
        // more than twice as often as index 1.
        for (int i = 0; i < 2000; i++) drawn[rnd.next()]++;
        assertEquals(0, drawn[0] + drawn[2] + drawn[4]);
        assertTrue(drawn[3] > drawn[1] * 2);
    }

    @Test
    public void decayingMeanHalvesTheWeightOfEarlierValues() {
        DecayingMean m = new DecayingMean(0.5f);
        m.add(1);
        // One add of 1 gives 0.8333 rather than 1, so the mean also weighs what it held before the
        // first value.
        assertEquals(0.8333f, m.mean(), 1e-4);
        m = new DecayingMean();
        m.add(1500);
        // The default mean returns exactly 1500 after a single add of 1500.
        assertEquals(1500f, m.mean(), 0);
    }

    @Test
    public void statisticsClampQuickTimesAndLeaveOutSlowOnes() {
        Statistics s = Statistics.getInstance();
        s.onFindCorrect(standard, Note.A, 10);
        // A 10 ms find is recorded as 1000 ms, so times are raised to at least one second.
        assertEquals(1000, s.getMeanFindTime(standard));
        s.onFindCorrect(standard, Note.A, 61000);
        // A 61000 ms find leaves the mean time unchanged, yet it still counts as a right answer.
        assertEquals(1000, s.getMeanFindTime(standard));
        assertEquals(1f - 1.625f / 1.75f, s.getFindWrong(standard), 1e-6); // both count as correct
        s.onGuessCorrect(standard, 3, 60000);
        // A 60000 ms guess is kept, so the cut-off lies above 60000 and at most 61000 ms.
        assertEquals(60000, s.getMeanGuessTime(standard));
        assertEquals(0, s.getMeanFindAllTime(standard)); // nothing recorded yet
    }

    @Test
    public void statisticsWeightEachNoteByItsOwnResultsAndSkipNotesTurnedOff() {
        Statistics s = Statistics.getInstance();
        for (int i = 0; i < 3; i++) {
            s.onFindWrong(standard, Note.E);
            // E gets three wrong finds and three find-all results, while every other note has
            // none.
            s.onFindAllCorrect(standard, Note.E, 2000);
        }
        Preferences.setUseNote(Note.A, false);
        float[] find = s.getFindNoteWeights(standard);
        float[] findAll = s.getFindAllNoteWeights(standard);
        for (int i = 0; i < 12; i++) {
            Note n = standard.getFrets()[i]; // the draw takes this note for weight i
            if (n == Note.E) {
                assertEquals(1f - 0.0625f / 1.875f, find[i], 1e-6);
                assertEquals(0.1f, findAll[i], 1e-6);
            } else {
                // Notes with no results weigh 0.5, and A, turned off, weighs 0.
                assertEquals(n == Note.A ? 0f : 0.5f, find[i], 1e-6);
                assertEquals(n == Note.A ? 0f : 0.5f, findAll[i], 1e-6);
            }
        }
        float[] guess = s.getGuessFretWeights(standard);
        // Guess weights are kept per fret, and every fret of the turned-off A must weigh 0.
        for (int fret : standard.getFretsForNote(Note.A)) assertEquals(0f, guess[fret], 0);
    }

    @Test
    public void statisticsOfEveryTuningAreReadBackAtTheNextStart() {
        Statistics.getInstance().onGuessWrong(standard, 0);
        Statistics.getInstance().onGuessWrong(bass, 0); // bass's string lies inside standard's
        // A fresh init reads the saved statistics back for both tunings.
        Statistics.init(context);
        assertNotEquals(0.5f, Statistics.getInstance().getGuessWrong(standard), 1e-6);
        assertNotEquals(0.5f, Statistics.getInstance().getGuessWrong(bass), 1e-6);
        // The bass figure for fret 0 matches one wrong guess, so it was not mixed with standard's.
        assertEquals(1f - 0.25f / 1.5f, Statistics.getInstance().getGuessWrong(bass, 0), 1e-6);
    }

    @Test
    public void findAllCountsEachFretOnceAndFlagsRepeats() {
        // With G as the only note on, randomize can only pick G.
        for (Note n : Note.values()) Preferences.setUseNote(n, n == Note.G);
        ModeFindAllModel m = new ModeFindAllModel(new Fretboard(standard));
        m.randomize();
        assertEquals(Note.G, m.getRandomizedNote());
        List<Integer> frets = standard.getFretsForNote(Note.G);
        m.guess(frets.get(0));
        assertTrue(m.wasLastCorrect());
        assertFalse(m.isLastDuplicate());
        // A repeat is flagged and is not counted again, so the frets left drop by one only.
        m.guess(frets.get(0));
        assertTrue(m.isLastDuplicate());
        assertEquals(frets.size() - 1, m.getFretsLeft());
        // Fret 0 is not G, so the guess is wrong and not a repeat.
        m.guess(0); // F
        assertFalse(m.wasLastCorrect());
        assertFalse(m.isLastDuplicate());
        m.randomize();
        // randomize starts the note over with all its frets left.
        assertEquals(frets.size(), m.getFretsLeft());
    }

    @Test
    public void keyboardKeysGiveTheirNotes() {
        KeyboardView k = new KeyboardView(context, null);
        // Laid out 700 wide, so each of the seven white keys is 100 px wide.
        k.layout(0, 0, 700, 300);
        final List<Note> pressed = new ArrayList<>();
        k.setOnKeyClickListener(new KeyboardView.OnKeyClickListener() {
            public void onClick(Note n) {
                pressed.add(n);
            }
        });
        float[] white = { 50, 150, 250, 350, 450, 550, 650 };
        float[] black = { 90, 210, 380, 500, 610 }; // inside each black key
        // y = 280 lies low on the keys, below the black keys; y = 100 lies inside them.
        for (float x : white) tap(k, x, 280);
        for (float x : black) tap(k, x, 100);
        assertEquals(Arrays.asList(Note.C, Note.D, Note.E, Note.F, Note.G, Note.A, Note.B,
                Note.Cs, Note.Ds, Note.Fs, Note.Gs, Note.As), pressed);
    }

    @Test
    public void timerRatesAnAnswerByTheTimeLeft() throws Exception {
        TimerView t = new TimerView(context, null);
        t.layout(0, 0, 100, 100);
        String[] ratings = { "Quick!", "Fast", "Usual", "Slow" };
        // With a 2000 ms timer, these waits fall into the four rating bands in order.
        long[] waits = { 0, 750, 1250, 1750 }; // of 2000 ms
        for (int i = 0; i < 4; i++) {
            t.start(2000);
            // This is a real sleep, so the timer measures elapsed wall time.
            Thread.sleep(waits[i]);
            drawnText(t);
            // Only the draw after stop is checked.
            t.stop();
            assertEquals(ratings[i], drawnText(t));
        }
        t.start(1000);
        t.cancel();
        t.stop();
        // After cancel, stop draws an empty text instead of a rating.
        assertEquals("", drawnText(t)); // given up: no rating
    }

    @Test
    public void prefButtonLabelKeepsItsPlaceUnderTheImageWhereverTheButtonSits() {
        float[] labelY = new float[2];
        for (int i = 0; i < 2; i++) {
            // The two buttons sit 100 px apart vertically; subtracting that offset makes their
            // label positions comparable.
            PrefButton b = new PrefButton(0, 100 * i, 120, 150 + 100 * i, 10, 0);
            b.setText("Guitar tuning", 20);
            b.setImage(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
            Canvas c = new Canvas(Bitmap.createBitmap(120, 250, Bitmap.Config.ARGB_8888));
            b.onDraw(c);
            ShadowLegacyCanvas s = Shadow.extract(c);
            labelY[i] = s.getDrawnTextEvent(0).y - 100 * i;
        }
        assertEquals(labelY[0], labelY[1], 0.01f);
    }

    private static void tap(KeyboardView k, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // onTouchEvent is called directly, skipping dispatch, and both events carry the same time.
        k.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        k.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String drawnText(TimerView t) {
        Canvas c = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        t.draw(c);
        ShadowLegacyCanvas s = Shadow.extract(c);
        // Returns the first text drawn, or null when nothing was drawn.
        return s.getTextHistoryCount() == 0 ? null : s.getDrawnTextEvent(0).text;
    }
}
