/*
 * Runs the guitar-note quiz screen. Preferences are read to build the fretboard, the three mode
 * controllers and three popups. Each question goes from shuffleMode to initMode, which starts the
 * chosen controller and the timer. The controller calls onAnswered, which scores the answer and
 * then either starts the next question or waits for a tap. Tutorials set inTutorial, which stops
 * resume and tuning changes from starting questions until the tutorial's done callback runs.
 * modeCurrent, selectedMode and the weights are shared by all handlers, so initMode must run
 * before onAnswered, onSkip or the tuning listener touches modeCurrent.
 */
package lt.melmevio.learnguitarnotes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.text.DecimalFormat;

import lt.melmevio.learnguitarnotes.ModeControllers.ModeControllerBase;
import lt.melmevio.learnguitarnotes.ModeControllers.ModeControllerBase.OnAnsweredListener;
import lt.melmevio.learnguitarnotes.ModeControllers.ModeFindAllController;
import lt.melmevio.learnguitarnotes.ModeControllers.ModeFindController;
import lt.melmevio.learnguitarnotes.ModeControllers.ModeGuessController;
import lt.melmevio.learnguitarnotes.MusicModels.Fretboard;
import lt.melmevio.learnguitarnotes.MusicModels.Note;
import lt.melmevio.learnguitarnotes.Statistics.BiasedRandom;
import lt.melmevio.learnguitarnotes.Statistics.Statistics;
import lt.melmevio.learnguitarnotes.Tutorial.TutorialController;
import lt.melmevio.learnguitarnotes.Tutorial.TutorialController.OnTutorialDoneListener;
import lt.melmevio.learnguitarnotes.Tutorial.TutorialFretboardController;
import lt.melmevio.learnguitarnotes.Tutorial.TutorialUiController;
import lt.melmevio.learnguitarnotes.Tutorial.Version21IntroController;
import lt.melmevio.learnguitarnotes.Views.FretboardView;
import lt.melmevio.learnguitarnotes.Views.HelpPopup;
import lt.melmevio.learnguitarnotes.Views.KeyboardView;
import lt.melmevio.learnguitarnotes.Views.ScoreView;
import lt.melmevio.learnguitarnotes.Views.TimerView;

public class LearnGuitarNotes extends Activity {
	private Fretboard fretboard;
	private KeyboardView keyboardView;
	private FretboardView fretboardView;

	/**
	 * Order matters: index 0 is find, 1 is find-all and 2 is guess, and getModeClickListener and
	 * initMode compare against these positions.
	 */
	private ModeControllerBase[] modes;
	private ModeControllerBase modeCurrent;
	/**
	 * Its next() result is used as an index into modes, so it yields 0, 1 or 2 under the three
	 * weights set below.
	 */
	private BiasedRandom modeRnd = new BiasedRandom();
	/**
	 * One weight per entry of modes, matched by position: find 0.3, find-all 0.2, guess 0.5.
	 * onAnswered sets them again after every answer.
	 */
	private float[] defaultWeights = new float[] { 0.3f, 0.2f, 0.5f };

	private View layoutStatus, layoutTutorial;
	private TextView tvStatus;

	private ScoreView scoreView;
	private TimerView timerView;

	private ImageButton bSkip, bShowNotes, bMore, bGameOptions;

	private View moreDropdown;
	private PopupWindow moreDropdownWindow, gameOptionsWindow;
	private Button bAbout, bHelpUi, bHelpFretboard, bModeShuffle, bModeGuess,
			bModeFind, bModeFindAll;
	/**
	 * Null means shuffle: shuffleMode then picks a random mode each question instead of repeating
	 * this one.
	 */
	private ModeControllerBase selectedMode = null;

	/**
	 * True while a tutorial owns the screen. The tuning listener and onResume check it so they
	 * don't start a question under the tutorial.
	 */
	private boolean inTutorial = false;

	private Fretboard.OnTuningChangedListener onTuningChanged = new Fretboard.OnTuningChangedListener() {
		@Override
		public void tuningChanged() {
			// During a tutorial, tuning changes are neither saved nor used to restart the mode.
			if (!inTutorial) {
				Preferences.setTuning(fretboard.getTuning());
				// Restarts the current mode so the new question and timer use the new tuning.
				initMode(modeCurrent);
			}
		}
	};

	private OnAnsweredListener onAnswered = new OnAnsweredListener() {
		@Override
		public void onAnswered() {
			// wasCorrect must be read here, before the views are reset and feedback is drawn.
			if (modeCurrent.wasCorrect()) {
				scoreView.correct();
			} else {
				scoreView.wrong();
			}
			// stop is used here, while onSkip uses cancel on the same timer.
			timerView.stop();
			keyboardView.reset();
			fretboardView.reset();

			// Reset the mode weights to their defaults
			modeRnd.setBiases(defaultWeights);

			// Runs after both views are reset, so the feedback is drawn on cleared views.
			modeCurrent.displayFeedback();

			// Some modes leave the feedback visible until the user taps. Otherwise the next
			// question starts at once.
			if (modeCurrent.shouldWaitForTap())
				waitForTap();
			else
				shuffleMode();
		}
	};

	private OnClickListener onWaitTap = new OnClickListener() {
		public void onClick(View v) {
			// Removes the listener so later taps on the status text don't start more questions.
			tvStatus.setOnClickListener(null);
			shuffleMode();
		}
	};

	private OnClickListener onSkip = new OnClickListener() {
		public void onClick(View v) {
			EasyTracker.getTracker().trackEvent("PlayStats", "General",
					"GivenUp", (long) 1);
			// A skip always counts as a wrong answer and always waits for a tap before the next
			// question.
			scoreView.wrong();
			timerView.cancel();
			keyboardView.reset();
			fretboardView.reset();
			modeCurrent.onSkip();
			waitForTap();
		}
	};

	private OnClickListener onShowNotes = new OnClickListener() {
		public void onClick(View v) {
			EasyTracker.getTracker().trackEvent("Usage", "Click", "ShowNotes",
					(long) 1);
			// Toggles note labels on the fretboard and swaps the button image to match.
			if (fretboardView.isShowingNotes()) {
				bShowNotes.setBackgroundResource(R.drawable.b_show_notes);
				fretboardView.setShowNotes(false);
			} else {
				bShowNotes
						.setBackgroundResource(R.drawable.b_show_notes_enabled);
				fretboardView.setShowNotes(true);
			}
		}
	};

	private OnClickListener onStatistics = new OnClickListener() {
		public void onClick(View v) {
			EasyTracker.getTracker().trackEvent("Usage", "Click",
					"Statistics", (long) 1);
			// Toggles the statistics overlay on the fretboard. The clicked view's background shows
			// the state.
			if (fretboardView.isShowingStats()) {
				fretboardView.setShowStats(false);
				v.setBackgroundResource(R.drawable.popup_bg);
			} else {
				fretboardView.setShowStats(true);
				v.setBackgroundResource(R.drawable.popup_bg_enabled);
			}
		}
	};

	private OnClickListener onAboutClick = new OnClickListener() {
		public void onClick(View v) {
			EasyTracker.getTracker().trackEvent("Usage", "Click", "About",
					(long) 1);
			moreDropdownWindow.dismiss();
			Intent i = new Intent(LearnGuitarNotes.this, AboutActivity.class);
			startActivity(i);
		}
	};

	private OnClickListener onHelpUiClick = new OnClickListener() {
		public void onClick(View v) {
			moreDropdownWindow.dismiss();
			EasyTracker.getTracker().trackEvent("Usage", "Click", "TutorialUi",
					(long) 1);
			startTutorialUi();
		}
	};

	private OnClickListener onHelpFretboardClick = new OnClickListener() {
		public void onClick(View v) {
			moreDropdownWindow.dismiss();
			EasyTracker.getTracker().trackEvent("Usage", "Click",
					"TutorialFretboard", (long) 1);
			startTutorialFretboard();
		}
	};

	/**
	 * Preferences.init must come first because InitUI reads the tuning, the selected mode and the
	 * note choices from Preferences.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		EasyTracker.getInstance().setContext(this);

		Preferences.init(this);

		// Android needs window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		InitUI();
		// The score view's click handler reads from Statistics, so it must be set up before the
		// user can open that popup.
		Statistics.init(this);
	}

	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);

		// Posting delays the work until the layout has been measured, so getGlobalVisibleRect
		// gives the real top edge. That top, such as the height of the status bar, is stored for
		// help popups before any tutorial shows them.
		final View mainLayout = findViewById(R.id.mainLayout);
		mainLayout.post(new Runnable() {
			public void run() {
				Rect r = new Rect();
				mainLayout.getGlobalVisibleRect(r);
				HelpPopup.heightOffset = r.top;
				checkForFirstLaunch();
			}
		});

	}

	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	public void onResume() {
		super.onResume();
		// Each resume outside a tutorial starts a new question, and onStart's posted check also
		// ends in shuffleMode when no tutorial is due.
		if (!inTutorial)
			shuffleMode();
	}

	/**
	 * Clears only the latest-version flag when done, not the first-launch flag.
	 */
	public void startLatestVersionIntro() {
		inTutorial = true;
		TutorialController tutorial = new Version21IntroController(this,
				fretboard, tvStatus, fretboardView, keyboardView, scoreView,
				bGameOptions, new OnTutorialDoneListener() {
					public void tutorialDone() {
						inTutorial = false;
						Preferences.SetFirstLatestVersionLaunch(false);
						shuffleMode();
					}
				});
		tutorial.init();
	}

	/**
	 * On completion, endFirstLaunch clears both launch flags and starts a question, whether the
	 * tutorial came from the menu or from the first-launch chain.
	 */
	public void startTutorialUi() {
		inTutorial = true;
		TutorialController tutorial = new TutorialUiController(this, fretboard,
				tvStatus, fretboardView, keyboardView, timerView, scoreView,
				bGameOptions, bShowNotes, bSkip, new OnTutorialDoneListener() {
					public void tutorialDone() {
						inTutorial = false;
						endFirstLaunch();
					}
				});
		tutorial.init();
	}

	/**
	 * Swaps the status bar for the tutorial panel. The done callback swaps them back.
	 */
	public void startTutorialFretboard() {
		layoutStatus.setVisibility(View.GONE);
		layoutTutorial.setVisibility(View.VISIBLE);
		inTutorial = true;
		TutorialController tutorial = new TutorialFretboardController(this,
				tvStatus, layoutTutorial, fretboardView, keyboardView,
				fretboard, new OnTutorialDoneListener() {
					public void tutorialDone() {
						inTutorial = false;
						layoutTutorial.setVisibility(View.GONE);
						layoutStatus.setVisibility(View.VISIBLE);
						// On first launch this chains into the UI tutorial, so a new user sees the
						// fretboard tutorial and then the UI tutorial.
						if (Preferences.GetFirstLaunch())
							startTutorialUi();
						else
							shuffleMode();
					}
				});
		tutorial.init();
	}

	public void endFirstLaunch() {
		Preferences.SetFirstLaunch(false);
		Preferences.SetFirstLatestVersionLaunch(false);
		shuffleMode();
	}

	/**
	 * First launch wins over the version intro. Since endFirstLaunch clears both flags, a new user
	 * doesn't also get the version intro.
	 */
	private void checkForFirstLaunch() {
		if (Preferences.GetFirstLaunch())
			startTutorialFretboard();
		else if (Preferences.GetFirstLatestVersionLaunch())
			startLatestVersionIntro();
		else
			shuffleMode();
	}

	private void InitUI() {
		// The fretboard is built from the saved tuning before the views and controllers that share
		// it.
		fretboard = new Fretboard(Preferences.GetTuning());
		fretboard.setOnTuningChangedListener(onTuningChanged);

		fretboardView = (FretboardView) findViewById(R.id.fretboard);
		fretboardView.setFretboard(fretboard);

		keyboardView = (KeyboardView) findViewById(R.id.keyboard);

		bShowNotes = (ImageButton) findViewById(R.id.bShowNotes);
		bSkip = (ImageButton) findViewById(R.id.bSkip);
		bMore = (ImageButton) findViewById(R.id.bMore);
		bSkip.setOnClickListener(onSkip);
		bShowNotes.setOnClickListener(onShowNotes);

		// Initialise options dropdown
		LayoutInflater inflater = getLayoutInflater();
		// Inflated with no parent. initDropdown measures it so getDropdownShowClick can read its
		// size.
		moreDropdown = inflater.inflate(R.layout.more_dropdown, null);
		moreDropdownWindow = new PopupWindow(this);
		initDropdown(moreDropdownWindow, moreDropdown);
		// true aligns this popup to the left of the More button.
		bMore.setOnClickListener(getDropdownShowClick(bMore,
				moreDropdownWindow, moreDropdown, true));
		bAbout = (Button) moreDropdown.findViewById(R.id.bAbout);
		bHelpUi = (Button) moreDropdown.findViewById(R.id.bHelpUi);
		bHelpFretboard = (Button) moreDropdown
				.findViewById(R.id.bHelpFretboard);
		bAbout.setOnClickListener(onAboutClick);
		bHelpUi.setOnClickListener(onHelpUiClick);
		bHelpFretboard.setOnClickListener(onHelpFretboardClick);

		tvStatus = (TextView) findViewById(R.id.tvStatus);
		layoutStatus = findViewById(R.id.layoutStatus);
		layoutTutorial = findViewById(R.id.layoutTutorial);

		// Hidden until startTutorialFretboard shows it.
		layoutTutorial.setVisibility(View.GONE);

		scoreView = (ScoreView) findViewById(R.id.vScore);
		timerView = (TimerView) findViewById(R.id.vTimer);

		// Controller subclasses for each learning mode supported
		ModeFindController modeFind = new ModeFindController(fretboard,
				tvStatus, fretboardView, keyboardView);
		ModeFindAllController modeFindAll = new ModeFindAllController(
				fretboard, tvStatus, fretboardView, keyboardView);
		ModeGuessController modeGuess = new ModeGuessController(fretboard,
				tvStatus, fretboardView, keyboardView);
		// The position of each controller here must match defaultWeights and the index checks in
		// getModeClickListener and initMode.
		modes = new ModeControllerBase[] { modeFind, modeFindAll, modeGuess };

		// Weights are set before the first shuffleMode, which runs only from onResume or the
		// posted first-launch check.
		modeRnd.setBiases(defaultWeights);

		// Game options window
		bGameOptions = (ImageButton) findViewById(R.id.bGameOptions);
		View gameOptions = inflater.inflate(R.layout.game_options_dropdown,
				null);
		gameOptionsWindow = new PopupWindow(this);
		initDropdown(gameOptionsWindow, gameOptions);
		bGameOptions.setOnClickListener(getDropdownShowClick(bGameOptions,
				gameOptionsWindow, gameOptions, false));

		// Add all click listeners and appropriate enabled backgrounds
		bModeShuffle = (Button) gameOptions.findViewById(R.id.bModeShuffle);
		bModeShuffle.setOnClickListener(getModeClickListener(bModeShuffle,
				null));
		bModeGuess = (Button) gameOptions.findViewById(R.id.bModeGuess);
		bModeGuess.setOnClickListener(getModeClickListener(bModeGuess,
				modeGuess));
		bModeFind = (Button) gameOptions.findViewById(R.id.bModeFind);
		bModeFind.setOnClickListener(getModeClickListener(bModeFind, modeFind));
		bModeFindAll = (Button) gameOptions.findViewById(R.id.bModeFindAll);
		bModeFindAll.setOnClickListener(getModeClickListener(bModeFindAll,
				modeFindAll));

		String selMode = Preferences.getSelectedMode();
		// If the saved value matches none of the four constants, selectedMode stays null, so modes
		// shuffle but no button is highlighted.
		if (selMode.equals(Preferences.MODE_SHUFFLE)) {
			bModeShuffle.setBackgroundResource(R.drawable.popup_bg_enabled);
		} else if (selMode.equals(Preferences.MODE_GUESS)) {
			selectedMode = modeGuess;
			bModeGuess.setBackgroundResource(R.drawable.popup_bg_enabled);
		} else if (selMode.equals(Preferences.MODE_FIND)) {
			selectedMode = modeFind;
			bModeFind.setBackgroundResource(R.drawable.popup_bg_enabled);
		} else if (selMode.equals(Preferences.MODE_FIND_ALL)) {
			selectedMode = modeFindAll;
			bModeFindAll.setBackgroundResource(R.drawable.popup_bg_enabled);
		}

		setNoteClickListener((Button) gameOptions.findViewById(R.id.bTrainA),
				Note.A);
		setNoteClickListener((Button) gameOptions.findViewById(R.id.bTrainAs),
				Note.As);
		setNoteClickListener((Button) gameOptions.findViewById(R.id.bTrainB),
				Note.B);
		setNoteClickListener((Button) gameOptions.findViewById(R.id.bTrainC),
				Note.C);
		setNoteClickListener((Button) gameOptions.findViewById(R.id.bTrainCs),
				Note.Cs);
		setNoteClickListener((Button) gameOptions.findViewById(R.id.bTrainD),
				Note.D);
		setNoteClickListener((Button) gameOptions.findViewById(R.id.bTrainDs),
				Note.Ds);
		setNoteClickListener((Button) gameOptions.findViewById(R.id.bTrainE),
				Note.E);
		setNoteClickListener((Button) gameOptions.findViewById(R.id.bTrainF),
				Note.F);
		setNoteClickListener((Button) gameOptions.findViewById(R.id.bTrainFs),
				Note.Fs);
		setNoteClickListener((Button) gameOptions.findViewById(R.id.bTrainG),
				Note.G);
		setNoteClickListener((Button) gameOptions.findViewById(R.id.bTrainGs),
				Note.Gs);

		// Statistics popup
		View statsDropdown = inflater.inflate(R.layout.statistics_dropdown,
				null);
		final PopupWindow statsWindow = new PopupWindow(this);
		initDropdown(statsWindow, statsDropdown);
		final TextView statTuning = (TextView) statsDropdown
				.findViewById(R.id.tvStatsTuning);
		final TextView statGuessPercent = (TextView) statsDropdown
				.findViewById(R.id.tvStatGuessPercent);
		final TextView statGuessTime = (TextView) statsDropdown
				.findViewById(R.id.tvStatGuessTime);
		final TextView statFindPercent = (TextView) statsDropdown
				.findViewById(R.id.tvStatFindPercent);
		final TextView statFindTime = (TextView) statsDropdown
				.findViewById(R.id.tvStatFindTime);
		final TextView statFindAllPercent = (TextView) statsDropdown
				.findViewById(R.id.tvStatFindAllPercent);
		final TextView statFindAllTime = (TextView) statsDropdown
				.findViewById(R.id.tvStatFindAllTime);
		View bStatistics = statsDropdown.findViewById(R.id.bStatistics);
		bStatistics.setOnClickListener(onStatistics);

		scoreView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				statTuning.setText("For tuning "
						+ fretboard.getTuning().getName());
				// Shows one decimal: a mean of 2340 ms becomes 2.3s.
				DecimalFormat df = new DecimalFormat("#.#");

				// Turns the wrong-answer fraction into a success percent: 0.25 wrong gives
				// round(100 × 0.75) = 75%.
				long g = Math.round(100f * (1f - Statistics.getInstance()
						.getGuessWrong(fretboard.getTuning())));
				double t = Statistics.getInstance().getMeanGuessTime(
						fretboard.getTuning()) / 1000.0;
				statGuessPercent.setText("" + g + "%");
				statGuessTime.setText(df.format(t) + "s");

				g = Math.round(100f * (1f - Statistics.getInstance()
						.getFindWrong(fretboard.getTuning())));
				t = Statistics.getInstance().getMeanFindTime(
						fretboard.getTuning()) / 1000.0;
				statFindPercent.setText("" + g + "%");
				statFindTime.setText(df.format(t) + "s");

				g = Math.round(100f * (1f - Statistics.getInstance()
						.getFindAllWrong(fretboard.getTuning())));
				t = Statistics.getInstance().getMeanFindAllTime(
						fretboard.getTuning()) / 1000.0;
				statFindAllPercent.setText("" + g + "%");
				statFindAllTime.setText(df.format(t) + "s");

				// Converts 146 dp to pixels for the screen's density, so the lift above the score
				// view is the same physical size on every device.
				int heightOffset = (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 146,
								getResources().getDisplayMetrics());
				// The popup is shifted right by the width of the game-options button and up by its
				// height plus the fixed offset, so it opens above the score view.
				statsWindow.showAsDropDown(scoreView,
						bGameOptions.getWidth(), -bGameOptions.getHeight()
								- heightOffset);
			}
		});
	}

	/**
	 * Each note button shows and toggles whether that note is included in training. The state
	 * lives only in Preferences.
	 */
	private void setNoteClickListener(final Button b, final Note n) {
		Typeface face = Typeface.createFromAsset(getAssets(),
				"fonts/sans.ttf");
		b.setTypeface(face);

		if (Preferences.getUseNote(n)) {
			b.setBackgroundResource(R.drawable.popup_bg_enabled);
		} else {
			b.setBackgroundResource(R.drawable.popup_bg);
		}

		b.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				boolean newState;
				// The current state is read from Preferences on each click, not cached, so the
				// button and the stored value stay in sync.
				if (!Preferences.getUseNote(n)) {
					newState = true;
				} else {
					newState = false;
				}
				Preferences.setUseNote(n, newState);
				if (newState) {
					b.setBackgroundResource(R.drawable.popup_bg_enabled);
				} else {
					b.setBackgroundResource(R.drawable.popup_bg);
				}

				// Starts a new question at once so the changed note set takes effect.
				shuffleMode();
			}
		});
	}

	private OnClickListener getModeClickListener(final Button bMode,
			final ModeControllerBase mode) {
		return new OnClickListener() {
			public void onClick(View v) {
				// Clears all four highlights first, so exactly the clicked button is highlighted.
				bModeShuffle.setBackgroundResource(R.drawable.popup_bg);
				bModeGuess.setBackgroundResource(R.drawable.popup_bg);
				bModeFind.setBackgroundResource(R.drawable.popup_bg);
				bModeFindAll.setBackgroundResource(R.drawable.popup_bg);
				bMode.setBackgroundResource(R.drawable.popup_bg_enabled);

				selectedMode = mode;

				// Saves the choice by matching the controller against modes by position. A null
				// mode means shuffle.
				if (selectedMode == null)
					Preferences.setSelectedMode(Preferences.MODE_SHUFFLE);
				else if (selectedMode == modes[0])
					Preferences.setSelectedMode(Preferences.MODE_FIND);
				else if (selectedMode == modes[1])
					Preferences.setSelectedMode(Preferences.MODE_FIND_ALL);
				else if (selectedMode == modes[2])
					Preferences.setSelectedMode(Preferences.MODE_GUESS);

				// Starts a new question in the chosen mode right away.
				shuffleMode();
			}
		};
	}

	/**
	 * Builds the click handler that opens a popup above its button.
	 */
	private OnClickListener getDropdownShowClick(final View button,
			final PopupWindow window, final View layout,
			final boolean alignLeft) {
		return new OnClickListener() {
			public void onClick(View v) {
				int offsetX;
				// Left-aligned popups shift left by their own measured width, ending at the
				// button's left edge. Others start at the button's right edge.
				if (alignLeft)
					offsetX = -layout.getMeasuredWidth();
				else
					offsetX = button.getWidth();
				// showAsDropDown places the popup under the button. Subtracting the button height
				// and the popup height moves it up so it sits just above the button.
				window.showAsDropDown(button, offsetX, -button.getHeight()
						- layout.getMeasuredHeight());
			}
		};
	}

	/**
	 * Each popup is touchable and focusable and closes on outside touches.
	 */
	private static void initDropdown(PopupWindow window, View layout) {
		window.setWidth(LayoutParams.WRAP_CONTENT);
		window.setHeight(LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.setContentView(layout);
		// Measuring here, before the first show, gives getDropdownShowClick a measured width and
		// height to compute offsets from.
		layout.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * The same listener goes on the status text, the keyboard and the fretboard, so a tap on any
	 * of them starts the next question.
	 */
	private void waitForTap() {
		tvStatus.setOnClickListener(onWaitTap);
		keyboardView.waitForTap(onWaitTap);
		fretboardView.waitForTap(onWaitTap);
	}

	/**
	 * Picks a random mode by weight when shuffling, otherwise repeats the user's chosen mode.
	 */
	private void shuffleMode() {
		if (selectedMode == null) {
			int m = modeRnd.next();
			initMode(modes[m]);
		} else {
			initMode(selectedMode);
		}
	}

	private void initMode(final ModeControllerBase mode) {
		// Both views are cleared before the new controller draws its question.
		fretboardView.reset();
		keyboardView.reset();

		modeCurrent = mode;
		modeCurrent.init(onAnswered);

		// A mean time of zero falls back to a fixed default: 40 s for find and guess, 60 s for
		// find-all.
		long t = modeCurrent.getMeanTime();
		if (t == 0) {
			if (modeCurrent == modes[0])
				t = 40000;
			else if (modeCurrent == modes[1])
				t = 60000;
			else if (modeCurrent == modes[2])
				t = 40000;
		}

		// The timer gets 5/3 of the mean time: 40000 ms becomes (long)(40000 × 1.6667) = 66666 ms,
		// and 60000 becomes 100000 ms.
		timerView.start((long) (t * (5f / 3f)));
	}
}
