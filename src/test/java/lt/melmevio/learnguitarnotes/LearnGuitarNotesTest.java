/*
 * Drives the whole app under Robolectric, starting the launcher activity as Android would. Some
 * tests start it with fresh preferences; others first set preferences so the tutorials and the
 * version intro are skipped. Each test then clicks, taps and draws views, and checks status text,
 * recorded canvas calls and stored preferences. The helpers at the bottom share the controller and
 * activity fields, so start must run before any screen reader. Every click, touch or popup action
 * idles the main looper so that posted work settles before the next check.
 */
package lt.melmevio.learnguitarnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lt.melmevio.learnguitarnotes.MusicModels.Note;
import lt.melmevio.learnguitarnotes.MusicModels.Tuning;
import lt.melmevio.learnguitarnotes.Views.FretboardView;

/** Each job of the app, through the launcher activity as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class LearnGuitarNotesTest {
    /**
     * markedFrets counts drawn circles whose paint colour equals this value exactly, so the
     * fretboard's marking colour and this constant must match to the last bit, alpha included.
     */
    private static final int NOTE_MARK = Color.rgb(44, 102, 140);

    /**
     * Set by start and replaced on every restart; the screen helpers read through these fields, so
     * none of them may run before start.
     */
    private ActivityController<LearnGuitarNotes> controller;
    private LearnGuitarNotes activity;

    @Test
    @Config(qualifiers = "w640dp-h360dp", fontScale = 2f) // a phone held sideways, with the largest font
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text sizes
    public void firstLaunchRunsTheTutorialsThenARound() {
        // No preferences have been written in this test, so the app treats this as a first launch
        // and opens the tutorial instead of a round.
        start();
        assertShown(R.id.fretboard, R.id.keyboard, R.id.bTutorialNext, R.id.tvTutorial);
        assertEquals(View.GONE, view(R.id.layoutStatus).getVisibility());
        assertTrue(text(R.id.tvTutorial).startsWith("Welcome to Learn Guitar Notes!"));
        click(R.id.bTutorialNext);
        assertTrue(text(R.id.tvTutorial).startsWith("There are 12 notes"));
        click(R.id.bTutorialPrevious);
        assertTrue(text(R.id.tvTutorial).startsWith("Welcome"));
        // Back on the first page, eleven Next clicks run past the tutorial's last page and hand
        // over to the popup tour of the controls.
        for (int i = 0; i < 11; i++) click(R.id.bTutorialNext);

        assertShown(R.id.tvStatus, R.id.vScore, R.id.vTimer, R.id.bGameOptions, R.id.bShowNotes, R.id.bMore, R.id.bSkip);
        assertEquals("This is the status bar. It shows what you should do next.", popupText());
        // The first seven popups are dismissed so that the eighth, the one shown over the
        // keyboard, is measured; two more dismissals then close the tour.
        for (int i = 0; i < 7; i++) dismissPopup();
        Rect keyboard = new Rect();
        view(R.id.keyboard).getGlobalVisibleRect(keyboard);
        View shown = popup().getContentView().getRootView();
        // above the keyboard, the popup's arrow ends at its top, however tall the text
        assertEquals(keyboard.top, ((WindowManager.LayoutParams) shown.getLayoutParams()).y + shown.getHeight());
        for (int i = 0; i < 2; i++) dismissPopup();
        // The status is also passed as the failure message, so a wrong state shows the text it
        // ended on.
        assertTrue(status(), isRound(status()));

        // The flags saved by the first run mean that neither the tutorial nor the tour comes back.
        restart();
        assertEquals(View.GONE, view(R.id.layoutTutorial).getVisibility());
        assertFalse(popup().isShowing());
        assertTrue(isRound(status()));
    }

    @Test
    public void findModeCountsARightFretAndWaitsAfterAWrongOne() {
        startPlaying(Preferences.MODE_FIND);
        // The first fret of the asked note is always right, and a right answer shows +1 on the
        // score view.
        tapFret(fretsOf(target()).get(0));
        assertTrue(drawnTexts(R.id.vScore).contains("+1"));

        Note n = target();
        // wrongFret returns the first fret holding another note, so this tap is wrong whatever the
        // target is.
        tapFret(wrongFret(n));
        assertEquals("Incorrect! " + n.GetName() + " highlighted.", status());
        // After a wrong answer every fret of the note is marked, so the mark count equals the
        // note's fret count.
        assertEquals(fretsOf(n).size(), markedFrets());
        // While the answer is shown, the next fretboard tap only continues: it starts a new round
        // and clears the marks.
        tapFret(wrongFret(n));
        assertTrue(status().startsWith("Find "));
        assertEquals(0, markedFrets());
    }

    @Test
    public void findAllCountsDownAndReportsRepeatsAndWrongNotes() {
        startPlaying(Preferences.MODE_FIND_ALL);
        Note n = target();
        List<Integer> frets = fretsOf(n);
        tapFret(frets.get(0));
        // The count left is the fret total minus one; with E in standard tuning, six frets, the
        // status ends "5 left".
        assertEquals("Correct, that was " + n.GetName() + ", " + (frets.size() - 1) + " left", status());
        tapFret(frets.get(0));
        assertEquals("You already found that fret for " + n.GetName(), status());
        int wrong = wrongFret(n);
        tapFret(wrong);
        // The message names the note actually under the wrong fret, read from the flat fret array
        // of the standard tuning.
        assertEquals("Incorrect, that was " + Tuning.getStandard().getFrets()[wrong].GetName()
                + ", not " + n.GetName(), status());
        // Tapping the remaining frets finishes the note, scores +1 and asks for the next note.
        for (int fret : frets.subList(1, frets.size())) tapFret(fret);
        assertTrue(drawnTexts(R.id.vScore).contains("+1"));
        assertTrue(status().startsWith("Find all frets for "));
    }

    @Test
    public void guessModeMarksTheRightAndTheWrongKey() {
        // With C as the only trained note, every guess round shows a C fret, so exactly one circle
        // is marked.
        onlyTrain(Note.C);
        startPlaying(Preferences.MODE_GUESS);
        assertEquals("What is the note being shown?", status());
        assertEquals(1, markedFrets());

        // White keys are numbered from C = 0, so key 1 is D.
        tapKey(1); // D
        assertEquals("Incorrect, it was " + Note.C.GetName(), status());
        assertTrue(drawnTexts(R.id.vScore).contains("-1"));
        Set<Integer> colours = new HashSet<>();
        // The keys are painted as rects; the set of rect colours must hold the translucent green
        // of the right key and the translucent red of the wrong one.
        ShadowLegacyCanvas keys = draw(R.id.keyboard);
        for (int i = 0; i < keys.getRectPaintHistoryCount(); i++) {
            colours.add(keys.getDrawnRect(i).paint.getColor());
        }
        assertTrue(colours.contains(Color.argb(150, 0, 160, 0)));
        assertTrue(colours.contains(Color.argb(150, 160, 0, 0)));

        // A key tap while the answer is shown only moves on; with only C trained, the next note is
        // C again.
        tapKey(1); // a tap goes on
        assertEquals("What is the note being shown?", status());
        tapKey(0); // C
        assertTrue(drawnTexts(R.id.vScore).contains("+1"));
    }

    @Test
    public void chosenModeIsKeptAndShuffleDrawsEveryMode() {
        startPlaying(Preferences.MODE_SHUFFLE);
        click(R.id.bGameOptions);
        // Picking Guess in the options popup switches the running round at once and stores the
        // mode.
        clickInPopup(R.id.bModeGuess);
        assertEquals("What is the note being shown?", status());
        assertEquals(Preferences.MODE_GUESS, Preferences.getSelectedMode());

        restart();
        // After the restart, a skip followed by a tap on the status brings a fresh round in the
        // kept mode.
        skipAndGoOn();
        assertEquals("What is the note being shown?", status());

        click(R.id.bGameOptions);
        clickInPopup(R.id.bModeShuffle);
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < 80; i++) {
            // Rounds are told apart by their status: "Find all" for find-all, otherwise the first
            // four characters, "Find" or "What".
            seen.add(status().startsWith("Find all") ? "find_all" : status().substring(0, 4));
            skipAndGoOn();
        }
        // Eighty skipped rounds must between them show all three modes.
        assertEquals(3, seen.size());
        restart();
        assertEquals(Preferences.MODE_SHUFFLE, Preferences.getSelectedMode());
    }

    @Test
    public void notesTurnedOffAreNeverDrawnAfterARestartEither() {
        startPlaying(Preferences.MODE_FIND);
        click(R.id.bGameOptions);
        // These are the eleven notes other than E; each click turns one off, leaving E as the only
        // trained note.
        int[] others = { R.id.bTrainA, R.id.bTrainAs, R.id.bTrainB, R.id.bTrainC, R.id.bTrainCs,
                R.id.bTrainD, R.id.bTrainDs, R.id.bTrainF, R.id.bTrainFs, R.id.bTrainG, R.id.bTrainGs };
        for (int id : others) clickInPopup(id);
        for (int i = 0; i < 20; i++) {
            // Twenty rounds in a row must all ask for E.
            assertEquals("Find E on the fretboard", status());
            skipAndGoOn();
        }
        restart();
        assertEquals("Find E on the fretboard", status());
        click(R.id.bGameOptions);
        // The button toggles, so this click turns A back on while B stays off.
        clickInPopup(R.id.bTrainA);
        assertTrue(Preferences.getUseNote(Note.A));
        assertFalse(Preferences.getUseNote(Note.B));
    }

    @Test
    public void skipCountsWrongShowsTheAnswerAndWaitsForATap() {
        startPlaying(Preferences.MODE_FIND);
        Note n = target();
        click(R.id.bSkip);
        assertTrue(drawnTexts(R.id.vScore).contains("-1"));
        // Skipping shows every fret of the note and waits instead of starting the next round.
        assertEquals("Here are all frets for " + n.GetName() + ", tap to continue", status());
        assertEquals(fretsOf(n).size(), markedFrets());
        // Any fretboard tap continues while the answer is shown; the top right corner is used
        // here.
        tap(view(R.id.fretboard), view(R.id.fretboard).getWidth() - 1, 1);
        assertTrue(status().endsWith(" on the fretboard"));
    }

    @Test
    public void showNotesTogglesNoteNamesOnTheFretboard() {
        startPlaying(Preferences.MODE_FIND);
        click(R.id.bShowNotes);
        // No string of the standard tuning is F♯, so a drawn "F♯" can only come from the note
        // names.
        assertTrue(drawnTexts(R.id.fretboard).contains("F♯"));
        click(R.id.bShowNotes);
        assertFalse(drawnTexts(R.id.fretboard).contains("F♯"));
    }

    @Test
    @Config(instrumentedPackages = "lt.melmevio.learnguitarnotes.Views") // the views read the emulated clock
    public void scoreShowsEachAnswerThenTheNetAndTheTimerRates() {
        startPlaying(Preferences.MODE_FIND);
        ShadowChoreographer.setPaused(true); // only the test moves the clock on
        assertFalse(drawnTexts(R.id.vTimer).contains("6"));
        tapFret(fretsOf(target()).get(0));
        assertTrue(drawnTexts(R.id.vScore).contains("+1"));
        assertTrue(drawnTexts(R.id.vTimer).contains("1")); // the new mean time: 1 s, shown as 5/3 of it
        click(R.id.bSkip);
        assertTrue(drawnTexts(R.id.vScore).contains("-1"));
        ShadowSystemClock.advanceBy(Duration.ofMillis(600)); // the animation's end, to the millisecond
        // Once the animation ends, the score view shows the net total: +1 followed by -1 gives 0.
        assertTrue(drawnTexts(R.id.vScore).contains("0"));

        skipAndGoOn();
        tapFret(wrongFret(target())); // the rating stays while the game waits
        assertTrue(drawnTexts(R.id.vTimer).contains("Quick!"));
    }

    @Test
    public void statisticsShowPerModeResultsForTheTuningAcrossRestarts() {
        startPlaying(Preferences.MODE_FIND);
        tapFret(fretsOf(target()).get(0));
        // After the right tap a new round starts, so this wrong tap lands in a second round.
        tapFret(wrongFret(target()));
        click(R.id.vScore);
        assertEquals("For tuning E-B-G-D-A-E", popupText(R.id.tvStatsTuning));
        assertEquals("36%", popupText(R.id.tvStatFindPercent));
        assertEquals("1s", popupText(R.id.tvStatFindTime));
        // No guess answers were recorded in this test, and the guess figure reads 50%.
        assertEquals("50%", popupText(R.id.tvStatGuessPercent));
        clickInPopup(R.id.bStatistics);
        // The Statistics button switches the fretboard into its statistics display.
        assertTrue(((FretboardView) view(R.id.fretboard)).isShowingStats());

        restart();
        click(R.id.vScore);
        // The figures are stored, so the restarted activity shows the same values.
        assertEquals("36%", popupText(R.id.tvStatFindPercent));
        assertEquals("1s", popupText(R.id.tvStatFindTime));
    }

    @Test
    public void fretboardSettingsChangeTheTuningAndAreKept() {
        startPlaying(Preferences.MODE_FIND);
        View f = view(R.id.fretboard);
        // w is taken as three quarters of the fretboard's width, the width of the settings panel,
        // and h as its full height; the taps below are placed on the panel's grid as fractions of
        // these.
        float w = f.getWidth() * 3f / 4f, h = f.getHeight();
        tap(f, 1, h / 2); // the nut
        tap(f, w * 3 / 4, h / 4); // a tuner: the tap doesn't hold on to the next one
        tap(f, w * 3 / 8, h / 3); // Bass
        // A tuning is written as one offset per string, each followed by "-"; choosing Bass gives
        // four strings, named G-D-A-E.
        assertEquals("3-10-5-0-", Preferences.GetTuning().toString());
        tap(f, w * 3 / 4, h / 24); // + at the top
        // The + at the top adds an offset-0 string above the others; the + at the bottom adds one
        // below.
        assertEquals("0-3-10-5-0-", Preferences.GetTuning().toString());
        tap(f, w * 3 / 4, h - h / 24); // + at the bottom
        assertEquals("0-3-10-5-0-0-", Preferences.GetTuning().toString());
        // The - on the first tuner row removes the top string, leaving five.
        tap(f, w + h / 12, h / 12); // - on the first string
        assertEquals("3-10-5-0-0-", Preferences.GetTuning().toString());
        tap(f, w * 3 / 8, h * 5 / 6); // String names
        assertFalse(Preferences.GetShowStringNames());
        tap(f, w / 8, h * 5 / 6); // Left handed
        assertTrue(Preferences.GetLeftHanded());
        tap(f, f.getWidth() - 1, h / 2); // right of the panel: closes it
        // With the panel closed, a tap where Guitar sat no longer changes the tuning.
        tap(f, w / 8, h / 3); // where Guitar was
        assertEquals("3-10-5-0-0-", Preferences.GetTuning().toString());

        restart();
        // The five-string tuning, the hidden string names and left-handedness are all read back
        // from storage.
        assertEquals(5, Preferences.GetTuning().getStringCount());
        assertTrue(status().endsWith(" on the fretboard"));
        assertFalse(drawnTexts(R.id.fretboard).contains("G")); // no string names
        tap(view(R.id.fretboard), view(R.id.fretboard).getWidth() - 1, h / 2); // the nut, on the right
        tap(view(R.id.fretboard), w / 8, h / 3); // Guitar
        // The Guitar button restores a tuning equal to the standard one.
        assertEquals(Tuning.getStandard(), Preferences.GetTuning());
    }

    @Test
    public void removingAStringKeepsEachTunerOnItsString() {
        startPlaying(Preferences.MODE_FIND);
        View f = view(R.id.fretboard);
        float w = f.getWidth() * 3f / 4f, h = f.getHeight();
        tap(f, 1, h / 2);
        // Removing the top E leaves B-G-D-A-E, written 7-3-10-5-0-.
        tap(f, w + h / 12, h / 12); // - on the top E string
        assertEquals("7-3-10-5-0-", Preferences.GetTuning().toString());
        float y = h / 12 + h / 12; // middle of the first tuner row
        // A drag to the left over the first tuner row raises that string by one semitone; the row
        // must now belong to B, not to the removed E.
        touch(f, MotionEvent.ACTION_DOWN, w * 3 / 4, y);
        touch(f, MotionEvent.ACTION_MOVE, w * 3 / 4 - w / 10, y);
        touch(f, MotionEvent.ACTION_UP, w * 3 / 4 - w / 10, y);
        assertEquals("8-3-10-5-0-", Preferences.GetTuning().toString()); // B up to C
    }

    @Test
    public void moreMenuOpensAboutAndReplaysTheHelp() {
        startPlaying(Preferences.MODE_FIND);
        click(R.id.bMore);
        clickInPopup(R.id.bAbout);
        // Robolectric only records the started intent; the About activity is then built from that
        // intent to check its two buttons.
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        a.findViewById(R.id.b_email).performClick();
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:contact@example.com", mail.getDataString());
        a.findViewById(R.id.b_twitter).performClick();
        Intent link = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/learnguitarnotes", link.getDataString());

        click(R.id.bMore);
        clickInPopup(R.id.bHelpUi);
        assertEquals("This is the status bar. It shows what you should do next.", popupText());
        // The replayed tour is the same nine popups as on first launch, and a round follows it.
        for (int i = 0; i < 9; i++) dismissPopup();
        assertTrue(isRound(status()));
        click(R.id.bMore);
        clickInPopup(R.id.bHelpFretboard);
        // The fretboard help restarts the tutorial from its first page.
        assertTrue(text(R.id.tvTutorial).startsWith("Welcome"));
    }

    @Test
    public void versionIntroRunsOnceAfterAnUpdate() {
        Preferences.init(RuntimeEnvironment.getApplication());
        // Only the first-launch flag is cleared, so the tutorial is skipped but the latest-version
        // intro still runs.
        Preferences.SetFirstLaunch(false);
        start();
        assertEquals("A few new features have been added in 2.1 as well as numerous bug fixes", popupText());
        // The intro is four popups long.
        for (int i = 0; i < 4; i++) dismissPopup();
        assertTrue(isRound(status()));
        restart();
        // The intro's flag is saved once it ends, so the second launch shows no popup.
        assertFalse(popup().isShowing());
    }

    @Test
    public void trackedEventsReachTheTracker() {
        startPlaying(Preferences.MODE_FIND);
        tapFret(fretsOf(target()).get(0));
        click(R.id.bSkip);
        List<String> events = new ArrayList<>();
        // Tracker calls are read back from the log, where EasyTracker writes them under its tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EasyTracker")) events.add(item.msg);
        assertTrue(events.contains("activityStart LearnGuitarNotes"));
        // One right find and one skip must each reach the tracker as an event.
        assertTrue(events.contains("PlayStats/Find/Correct/1"));
        assertTrue(events.contains("PlayStats/General/GivenUp/1"));
    }

    // --- starting and restarting

    /** Starts the manifest's launcher activity. */
    private void start() {
        // Resolving the launch intent through the package manager checks that the manifest's
        // launcher really is LearnGuitarNotes.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LearnGuitarNotes.class.getName(), launch.getComponent().getClassName());
        // setup takes the activity through create, start, resume and visible, as a real launch
        // would.
        controller = Robolectric.buildActivity(LearnGuitarNotes.class, launch).setup();
        activity = controller.get();
        // Work posted to the main looper during setup runs here, before the test reads the screen.
        idle();
    }

    private void restart() {
        // The old activity is taken fully down first, so only what it stored carries over to the
        // new one.
        controller.pause().stop().destroy();
        start();
    }

    /** A start after the tutorials and the intro, in the given mode. */
    private void startPlaying(String mode) {
        // init comes before the setters so the values are written to the application's
        // preferences, which the activity reads at start.
        Preferences.init(RuntimeEnvironment.getApplication());
        Preferences.SetFirstLaunch(false);
        Preferences.SetFirstLatestVersionLaunch(false);
        Preferences.setSelectedMode(mode);
        start();
    }

    private static void onlyTrain(Note kept) {
        Preferences.init(RuntimeEnvironment.getApplication());
        // Every note is set, so exactly one note stays on and none keeps an earlier value.
        for (Note n : Note.values()) Preferences.setUseNote(n, n == kept);
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted UI updates finish before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // --- reading the screen

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private String status() {
        return text(R.id.tvStatus);
    }

    private void assertShown(int... ids) {
        for (int id : ids) assertTrue(view(id).isShown());
    }

    private static boolean isRound(String status) {
        // A round's status is either a find prompt or the guess question; tutorial and tour texts
        // match neither.
        return status.startsWith("Find ") || status.equals("What is the note being shown?");
    }

    /** The note that the status asks for. */
    private Note target() {
        // Only the exact prompts of find and find-all rounds match; any other status fails the
        // test with that status as the message.
        for (Note n : Note.values()) {
            if (status().equals("Find " + n.GetName() + " on the fretboard")
                    || status().equals("Find all frets for " + n.GetName())) return n;
        }
        throw new AssertionError(status());
    }

    private static List<Integer> fretsOf(Note n) {
        return Preferences.GetTuning().getFretsForNote(n);
    }

    private static int wrongFret(Note n) {
        // The fret array is read from the tuning in preferences, so it follows any tuning a test
        // has set.
        Note[] frets = Preferences.GetTuning().getFrets();
        int i = 0;
        while (frets[i] == n) i++;
        return i;
    }

    private ShadowLegacyCanvas draw(int id) {
        return draw(view(id));
    }

    private static ShadowLegacyCanvas draw(View v) {
        // Each call draws into a new bitmap canvas, so the shadow's history holds this one draw
        // only.
        Canvas c = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
        v.draw(c);
        return Shadow.extract(c);
    }

    private List<String> drawnTexts(int id) {
        ShadowLegacyCanvas c = draw(id);
        List<String> texts = new ArrayList<>();
        // Collects the text of every drawText call in drawing order.
        for (int i = 0; i < c.getTextHistoryCount(); i++) texts.add(c.getDrawnTextEvent(i).text);
        return texts;
    }

    private int markedFrets() {
        ShadowLegacyCanvas c = draw(R.id.fretboard);
        int marked = 0;
        for (int i = 0; i < c.getCirclePaintHistoryCount(); i++) {
            // Only circles painted in NOTE_MARK count, so circles in other colours are left out.
            if (c.getDrawnCircle(i).paint.getColor() == NOTE_MARK) marked++;
        }
        return marked;
    }

    // --- popups

    private static PopupWindow popup() {
        // Robolectric keeps the latest popup shown even after it has been dismissed, which is why
        // callers check isShowing.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String popupText() {
        // R.id.text is the text view of the tour and intro popups.
        return popupText(R.id.text);
    }

    private static String popupText(int id) {
        return ((TextView) popup().getContentView().findViewById(id)).getText().toString();
    }

    private static void clickInPopup(int id) {
        // The check stops a stale, already dismissed popup from being clicked.
        assertTrue(popup().isShowing());
        popup().getContentView().findViewById(id).performClick();
        idle();
    }

    private static void dismissPopup() {
        assertTrue(popup().isShowing());
        popup().dismiss();
        idle();
    }

    // --- touches

    private void click(int id) {
        // performClick calls the click listener directly, with no touch events.
        view(id).performClick();
        idle();
    }

    private void skipAndGoOn() {
        // Skip shows the answer and waits; a click on the status then continues to a new round.
        click(R.id.bSkip);
        click(R.id.tvStatus);
    }

    private static void touch(View v, int action, float x, float y) {
        // Both times are set to the same instant, so a down and an up together read as one quick
        // tap.
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        // the device redraws after each touch; the fretboard keeps its layout from the last draw
        draw(v);
        idle();
    }

    private static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
    }

    /** Taps the middle of a fret, numbered string * 12 + fret - 1, at the fretboard's own positions. */
    private void tapFret(int fret) {
        FretboardView f = (FretboardView) view(R.id.fretboard);
        // getCircleX takes the fret on the string, 1 to 12, and getStringY the string index; fret
        // 37 gives string 37 / 12 = 3 and fret 37 % 12 + 1 = 2.
        tap(f, (float) call(f, "getCircleX", fret % 12 + 1), (float) call(f, "getStringY", fret / 12));
    }

    /** Taps a white key, C = 0 to B = 6, low on the keyboard, under the black keys. */
    private void tapKey(int white) {
        View k = view(R.id.keyboard);
        // For D, white = 1: x = 1.5 * width / 7, the middle of the second of seven equal white
        // keys; 0.9 of the height lies below the black keys.
        tap(k, (white + 0.5f) * k.getWidth() / 7f, k.getHeight() * 0.9f);
    }

    private static Object call(Object o, String name, int arg) {
        try {
            // getDeclaredMethod finds private methods declared on the runtime class itself, not
            // inherited ones; setAccessible lets them be called.
            Method m = o.getClass().getDeclaredMethod(name, int.class);
            m.setAccessible(true);
            return m.invoke(o, arg);
        } catch (ReflectiveOperationException e) {
            // A missing or renamed method fails the test instead of being skipped.
            throw new AssertionError(e);
        }
    }
}
