package lt.melmevio.learnguitarnotes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import lt.melmevio.learnguitarnotes.MusicModels.Note;
import lt.melmevio.learnguitarnotes.MusicModels.Tuning;

/**
 * Static holder over the app's default SharedPreferences. Every accessor dereferences prefs, so
 * calling one before init throws a NullPointerException.
 */
public class Preferences {
	private static Context context;
	private static SharedPreferences prefs;

	/**
	 * Defines which mode is currently active
	 */
	public static final String MODE_SHUFFLE = "shuffle"; // shuffles between
															// modes
	public static final String MODE_GUESS = "guess"; // guess note on keyboard
	public static final String MODE_FIND = "find"; // find single note on the
													// fretboard
	public static final String MODE_FIND_ALL = "find_all"; // find all notes on
															// the fretboard

	/******** KEYS ********/
	private static final String KEY_FIRST_LAUNCH = "first_launch_2";
	/**
	 * Changing any key string makes the stored value unreachable, and the getter falls back to its
	 * default. For both launch flags that default is true, so the popup shows again.
	 */
	private static final String KEY_LATEST_VERSION_LAUNCH = "first_latest_launch_21";
	private static final String KEY_MODE = "selected_mode";
	/**
	 * This is a prefix, and the full key is the prefix plus the note's toString(). If that text
	 * changes, every note reads as included again.
	 */
	private static final String KEY_USE_NOTE = "use_note_";
	private static final String KEY_TUNING = "current_tuning_2";
	private static final String KEY_SHOW_STRING_NAMES = "show_string_names";
	private static final String KEY_LEFT_HANDED = "left_hand_mode";

	/**
	 * No instances for this class
	 */
	private Preferences() {
	}

	/**
	 * This method must be called once, before all other method calls.
	 * 
	 * @param ctx
	 */
	public static void init(Context ctx) {
		// Kept in a static field, so this context lives as long as the class does.
		context = ctx;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Tells that the app is not first launch, wont show first launch popup
	 * automatically.
	 * 
	 * @param firstLaunch
	 */
	public static void SetFirstLaunch(boolean firstLaunch) {
		SharedPreferences.Editor e = prefs.edit();
		e.putBoolean(KEY_FIRST_LAUNCH, firstLaunch);
		// apply() writes to disk asynchronously, but the in-memory value is visible to the getters
		// at once.
		e.apply();
	}

	/**
	 * Is this the first launch of the app? Should show popup
	 */
	public static boolean GetFirstLaunch() {
		return prefs.getBoolean(KEY_FIRST_LAUNCH, true);
	}

	/**
	 * Tells that the version is not latest, wont show latest launch popup
	 * automatically.
	 * 
	 * @param firstLaunch
	 */
	public static void SetFirstLatestVersionLaunch(boolean firstLaunch) {
		SharedPreferences.Editor e = prefs.edit();
		e.putBoolean(KEY_LATEST_VERSION_LAUNCH, firstLaunch);
		e.apply();
	}

	/**
	 * Is this the first launch of the latest version of the app? Should show
	 * popup when upgrade happens
	 */
	public static boolean GetFirstLatestVersionLaunch() {
		return prefs.getBoolean(KEY_LATEST_VERSION_LAUNCH, true);
	}

	/**
	 * Gets current app mode. {@link Preferences.MODE_SHUFFLE}
	 * {@link Preferences.MODE_GUESS} {@link Preferences.MODE_FIND}
	 * {@link Preferences.MODE_FIND_ALL}
	 * 
	 * @return current app mode
	 */
	public static String getSelectedMode() {
		// The stored string is not checked against the MODE_ constants. Whatever setSelectedMode
		// saved comes back, and shuffle is returned only when nothing was saved.
		return prefs.getString(KEY_MODE, MODE_SHUFFLE);
	}

	/**
	 * Saves current app mode {@link Preferences.MODE_SHUFFLE}
	 * {@link Preferences.MODE_GUESS} {@link Preferences.MODE_FIND}
	 * {@link Preferences.MODE_FIND_ALL}
	 * 
	 * @param mode
	 *            the current mode
	 */
	public static void setSelectedMode(String mode) {
		SharedPreferences.Editor e = prefs.edit();
		e.putString(KEY_MODE, mode);
		e.apply();
	}

	/**
	 * Should game include certain note
	 * 
	 * @param n
	 *            MusicModels.Note to check
	 * @return if the note should be included
	 */
	public static boolean getUseNote(Note n) {
		// A note that was never set counts as included, so a fresh install trains all notes.
		return prefs.getBoolean(KEY_USE_NOTE + n.toString(), true);
	}

	/**
	 * Set whether game should include certain note
	 * 
	 * @param n
	 *            MusicModels.Note to save
	 * @param use
	 *            if the note should be included
	 */
	public static void setUseNote(Note n, boolean use) {
		SharedPreferences.Editor e = prefs.edit();
		e.putBoolean(KEY_USE_NOTE + n.toString(), use);
		e.apply();
	}

	/**
	 * Save the current tuning
	 * 
	 * @param tuning
	 */
	public static void setTuning(Tuning tuning) {
		SharedPreferences.Editor e = prefs.edit();
		e.putString(KEY_TUNING, tuning.toString());
		e.apply();
	}

	/**
	 * Get current tuning
	 */
	public static Tuning GetTuning() {
		// Stored as toString() and read back through Tuning.fromString, so those two must
		// round-trip. The default is standard tuning in the same string form.
		return Tuning.fromString(prefs.getString(KEY_TUNING, Tuning
				.getStandard().toString()));
	}

	/**
	 * Choose whether to display string names on the fretboard
	 * 
	 * @param showStringNames
	 */
	public static void SetShowStringNames(boolean showStringNames) {
		SharedPreferences.Editor e = prefs.edit();
		e.putBoolean(KEY_SHOW_STRING_NAMES, showStringNames);
		e.apply();
	}

	/**
	 * Get a value that tells whether to show string names on the fretboard
	 * 
	 * @return showStringNames
	 */
	public static boolean GetShowStringNames() {
		return prefs.getBoolean(KEY_SHOW_STRING_NAMES, true);
	}

	/**
	 * Choose whether to show in left-handed mode
	 * 
	 * @param leftHanded
	 */
	public static void SetLeftHanded(boolean leftHanded) {
		SharedPreferences.Editor e = prefs.edit();
		e.putBoolean(KEY_LEFT_HANDED, leftHanded);
		e.apply();
	}

	/**
	 * Get a value that tells whether to show in left-handed mode
	 * 
	 * @return leftHanded
	 */
	public static boolean GetLeftHanded() {
		return prefs.getBoolean(KEY_LEFT_HANDED, false);
	}
}
