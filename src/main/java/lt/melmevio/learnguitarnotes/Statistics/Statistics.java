/*
 * Tracks how well the player does in the guess, find and find-all modes for each tuning, as
 * decaying means of success and answer time. The means are kept in memory per tuning id string and
 * written to the default SharedPreferences after every recorded answer. init must run before
 * getInstance returns anything but null, and construction reloads every tuning listed under
 * KEY_TUNINGS. The models read per-fret or per-note weights back from here, so badly answered
 * notes are drawn more often and notes turned off in Preferences get weight 0.
 */
package lt.melmevio.learnguitarnotes.Statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;

import lt.melmevio.learnguitarnotes.MusicModels.Note;
import lt.melmevio.learnguitarnotes.MusicModels.Tuning;
import lt.melmevio.learnguitarnotes.Preferences;

public class Statistics
{
	private static Statistics INSTANCE;
	/**
	 * Times below the minimum are raised to it, and times above the maximum are not recorded at
	 * all, though the success mean is still updated.
	 */
	private static final long TIME_THRESHOLD_MIN = 1000;
	private static final long TIME_THRESHOLD_MAX = 60000;

	/**
	 * Replaces any earlier instance and reloads all stored statistics.
	 */
	public static void init(Context c)
	{
		INSTANCE = new Statistics(c);

	}

	public static Statistics getInstance()
	{
		return INSTANCE;
	}

	private Context context;
	private SharedPreferences prefs;
	/**
	 * Keyed by Tuning.toString(), which is also the prefix of every stored key.
	 */
	private HashMap<String, StatisticsForTuning> stats = new HashMap<>();

	private Statistics(Context c)
	{
		context = c;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		readStats();
	}

	public void onGuessCorrect(Tuning t, int fret, long timeTaken)
	{
		StatisticsForTuning s = getStats(t);
		s.guessCorrect.add(1);
		s.fretGuessCorrect[fret].add(1);
		// For example, 400 becomes 1000, and 70000 is left out of guessTime.
		if (timeTaken < TIME_THRESHOLD_MIN) timeTaken = TIME_THRESHOLD_MIN;
		if (timeTaken <= TIME_THRESHOLD_MAX) s.guessTime.add(timeTaken);

		writeGuessStats(fret, t, s);
	}
	public void onGuessWrong(Tuning t, int fret)
	{
		StatisticsForTuning s = getStats(t);
		s.guessCorrect.add(0);
		s.fretGuessCorrect[fret].add(0);

		writeGuessStats(fret, t, s);
	}

	public long getMeanGuessTime(Tuning t)
	{
		StatisticsForTuning s = getStats(t);
		// With no recorded times the mean is 0/0 (NaN), which the long cast turns into 0.
		return (long) s.guessTime.mean();
	}
	public float getGuessWrong(Tuning t)
	{
		StatisticsForTuning s = getStats(t);
		// Error rate is 1 minus the decaying success mean, which is 0.5 for a fresh tuning.
		return 1f - s.guessCorrect.mean();
	}
	public float getGuessWrong(Tuning t, int fret)
	{
		StatisticsForTuning s = getStats(t);
		return 1f - s.fretGuessCorrect[fret].mean();
	}

	public float[] getGuessFretWeights(Tuning t)
	{
		StatisticsForTuning s = getStats(t);
		float rtn[] = new float[s.fretGuessCorrect.length];
		for (int i = 0; i < s.fretGuessCorrect.length; i++)
		{
			if (Preferences.getUseNote(t.getFrets()[i]))
			{
				// The weight is the error rate floored at 0.1, so a mastered fret can still be
				// drawn: a mean of 0.95 gives 0.1 and a mean of 0.3 gives 0.7.
				rtn[i] = Math.max(1f - s.fretGuessCorrect[i].mean(), 0.1f);
			}
			else
			{
				rtn[i] = 0;
			}
		}
		return rtn;
	}

	private void writeGuessStats(int fret, Tuning t, StatisticsForTuning s)
	{
		// Writes only the changed fret's pair plus the mode totals and times; commit writes
		// synchronously before returning.
		SharedPreferences.Editor e = prefs.edit();
		e.putFloat(t.toString() + "guesscorrectsum", s.guessCorrect.getSum());
		e.putFloat(t.toString() + "guesscorrectweights", s.guessCorrect.getWeights());
		e.putFloat(t.toString() + "guessfretcorrect" + fret + "sum", s.fretGuessCorrect[fret].getSum());
		e.putFloat(t.toString() + "guessfretcorrect" + fret + "weights", s.fretGuessCorrect[fret].getWeights());
		e.putFloat(t.toString() + "guesstimesum", s.guessTime.getSum());
		e.putFloat(t.toString() + "guesstimeweights", s.guessTime.getWeights());
		e.commit();
	}


	/**
	 * Per-note stats are indexed by note id (0..11), not by fret.
	 */
	public void onFindCorrect(Tuning t, Note n, long timeTaken)
	{
		StatisticsForTuning s = getStats(t);
		s.findCorrect.add(1);
		s.noteFindCorrect[n.GetId()].add(1);
		if (timeTaken < TIME_THRESHOLD_MIN) timeTaken = TIME_THRESHOLD_MIN;
		if (timeTaken <= TIME_THRESHOLD_MAX) s.findTime.add(timeTaken);

		writeFindStats(n, t, s);
	}
	public void onFindWrong(Tuning t, Note n)
	{
		StatisticsForTuning s = getStats(t);
		s.findCorrect.add(0);
		s.noteFindCorrect[n.GetId()].add(0);

		writeFindStats(n, t, s);
	}

	public long getMeanFindTime(Tuning t)
	{
		StatisticsForTuning s = getStats(t);
		return (long) s.findTime.mean();
	}
	public float getFindWrong(Tuning t)
	{
		StatisticsForTuning s = getStats(t);
		return 1f - s.findCorrect.mean();
	}
	private void writeFindStats(Note n, Tuning t, StatisticsForTuning s)
	{
		SharedPreferences.Editor e = prefs.edit();
		e.putFloat(t.toString() + "findcorrectsum", s.findCorrect.getSum());
		e.putFloat(t.toString() + "findcorrectweights", s.findCorrect.getWeights());
		e.putFloat(t.toString() + "findnotecorrect" + n.GetId() + "sum", s.noteFindCorrect[n.GetId()].getSum());
		e.putFloat(t.toString() + "findnotecorrect" + n.GetId() + "weights", s.noteFindCorrect[n.GetId()].getWeights());
		e.putFloat(t.toString() + "findtimesum", s.findTime.getSum());
		e.putFloat(t.toString() + "findtimeweights", s.findTime.getWeights());
		e.commit();
	}
	public float[] getFindNoteWeights(Tuning t)
	{
		StatisticsForTuning s = getStats(t);
		// 12 entries, one per note: weight i is for t.getFrets()[i], the i-th fret of the first
		// string, which is the note the models draw for index i.
		float rtn[] = new float[s.noteFindCorrect.length];
		for (int i = 0; i < s.noteFindCorrect.length; i++)
		{
			if (Preferences.getUseNote(t.getFrets()[i]))
			{
				// Weight i belongs to the note at fret i but reads that note's stats by id. Since
				// the first string's twelve frets hold each note once, each note's stats are used
				// exactly once.
				rtn[i] = Math.max(1f - s.noteFindCorrect[t.getFrets()[i].GetId()].mean(), 0.1f);
			}
			else
			{
				rtn[i] = 0;
			}
		}
		return rtn;
	}

	/**
	 * Same clamping and persistence as onFindCorrect, but into the find-all means.
	 */
	public void onFindAllCorrect(Tuning t, Note n, long timeTaken)
	{
		StatisticsForTuning s = getStats(t);
		s.findAllCorrect.add(1);
		s.noteFindAllCorrect[n.GetId()].add(1);
		if (timeTaken < TIME_THRESHOLD_MIN) timeTaken = TIME_THRESHOLD_MIN;
		if (timeTaken <= TIME_THRESHOLD_MAX) s.findAllTime.add(timeTaken);

		writeFindAllStats(n, t, s);
	}

	public long getMeanFindAllTime(Tuning t)
	{
		StatisticsForTuning s = getStats(t);
		return (long) s.findAllTime.mean();
	}
	public float getFindAllWrong(Tuning t)
	{
		StatisticsForTuning s = getStats(t);
		return 1f - s.findAllCorrect.mean();
	}
	private void writeFindAllStats(Note n, Tuning t, StatisticsForTuning s)
	{
		SharedPreferences.Editor e = prefs.edit();
		e.putFloat(t.toString() + "findallcorrectsum", s.findAllCorrect.getSum());
		e.putFloat(t.toString() + "findallcorrectweights", s.findAllCorrect.getWeights());
		e.putFloat(t.toString() + "findallnotecorrect" + n.GetId() + "sum", s.noteFindAllCorrect[n.GetId()].getSum());
		e.putFloat(t.toString() + "findallnotecorrect" + n.GetId() + "weights", s.noteFindAllCorrect[n.GetId()].getWeights());
		e.putFloat(t.toString() + "findalltimesum", s.findAllTime.getSum());
		e.putFloat(t.toString() + "findalltimeweights", s.findAllTime.getWeights());
		e.commit();
	}
	/**
	 * Same weighting as getFindNoteWeights, read from the find-all note means.
	 */
	public float[] getFindAllNoteWeights(Tuning t)
	{
		StatisticsForTuning s = getStats(t);
		float rtn[] = new float[s.noteFindAllCorrect.length];
		for (int i = 0; i < s.noteFindAllCorrect.length; i++)
		{
			if (Preferences.getUseNote(t.getFrets()[i]))
			{
				rtn[i] = Math.max(1f - s.noteFindAllCorrect[t.getFrets()[i].GetId()].mean(), 0.1f);
			}
			else
			{
				rtn[i] = 0;
			}
		}
		return rtn;
	}

	private static final String KEY_TUNINGS = "used_tunings";

	private StatisticsForTuning getStats(Tuning t)
	{
		// The first use of a tuning creates fresh stats and adds its id to the stored list, so
		// readStats loads it next time.
		if (!stats.containsKey(t.toString()))
		{
			stats.put(t.toString(), new StatisticsForTuning(t));

			// save tuning for next reading...
			String tunings = prefs.getString(KEY_TUNINGS, "");
			// Padding both sides with spaces matches whole entries only: a stored " 0-7-" does not
			// count as containing "7-", because " 7- " is not in " 0-7- ".
			if (!(tunings + " ").contains(" " + t.toString() + " "))
			{
				SharedPreferences.Editor edit = prefs.edit();
				// The list starts with a space, as in " 0-7-3-10-5-0- 3-10-5-0-", and readStats
				// splits it on spaces.
				tunings += " " + t.toString();
				edit.putString(KEY_TUNINGS, tunings);
				edit.commit();
			}
		}
		return stats.get(t.toString());
	}

	private void readStats()
	{
		// The leading space yields an empty first piece, which the length check skips.
		String[] tunings = prefs.getString(KEY_TUNINGS, "").split(" ");
		for (String s : tunings)
		{
			if (s.trim().length() != 0)
			{
				Tuning t = Tuning.fromString(s);
				// Data is read under the stored string s but kept under t.toString(); the two
				// agree for strings that toString wrote.
				stats.put(t.toString(), new StatisticsForTuning(t, s));
			}
		}
	}

	/**
	 * Holds one tuning's decaying means: overall success and time per mode, success per note for
	 * the two find modes, and success per fret index for guessing.
	 */
	private class StatisticsForTuning
	{
		public DecayingMean guessCorrect;
		public DecayingMean findCorrect;
		public DecayingMean findAllCorrect;

		public DecayingMean guessTime;
		public DecayingMean findTime;
		public DecayingMean findAllTime;

		public DecayingMean noteFindCorrect[];
		public DecayingMean noteFindAllCorrect[];
		public DecayingMean fretGuessCorrect[];

		private String tuningStr;

		/**
		 * Fresh success means start at 0.5 with weight 1; time means start empty.
		 */
		public StatisticsForTuning(Tuning tuning)
		{
			guessCorrect = new DecayingMean(0.5f);
			findCorrect = new DecayingMean(0.5f);
			findAllCorrect = new DecayingMean(0.5f);

			guessTime = new DecayingMean();
			findTime = new DecayingMean();
			findAllTime = new DecayingMean();

			noteFindCorrect = new DecayingMean[12];
			noteFindAllCorrect = new DecayingMean[12];

			// Sized like the tuning's fret array, with one mean per fret index.
			fretGuessCorrect = new DecayingMean[tuning.getStringCount() * 12];

			for (int i = 0; i < 12; i++)
			{
				noteFindCorrect[i] = new DecayingMean(0.5f);
				noteFindAllCorrect[i] = new DecayingMean(0.5f);
			}
			for (int i = 0; i < fretGuessCorrect.length; i++)
			{
				fretGuessCorrect[i] = new DecayingMean(0.5f);
			}
		}

		/**
		 * Rebuilds the means from preferences using the same key scheme as the write methods, with
		 * tuningStr as the prefix.
		 */
		public  StatisticsForTuning(Tuning tuning, String tuningStr)
		{
			this.tuningStr = tuningStr;
			guessCorrect = readMean("guesscorrect");
			findCorrect = readMean("findcorrect");
			findAllCorrect = readMean("findallcorrect");

			guessTime = readMean("guesstime");
			findTime = readMean("findtime");
			findAllTime = readMean("findalltime");

			noteFindCorrect = new DecayingMean[12];
			noteFindAllCorrect = new DecayingMean[12];

			fretGuessCorrect = new DecayingMean[tuning.getStringCount() * 12];

			for (int i = 0; i < 12; i++)
			{
				noteFindCorrect[i] = readMean("findnotecorrect" + i);
				noteFindAllCorrect[i] = readMean("findallnotecorrect" + i);
			}
			for (int i = 0; i < fretGuessCorrect.length; i++)
			{
				fretGuessCorrect[i] = readMean("guessfretcorrect" + i);
			}
		}

		/**
		 * Reads the pair tuningStr + k + "sum" and "weights", for example
		 * 0-7-3-10-5-0-guesscorrectsum.
		 */
		private DecayingMean readMean(String k)
		{
			// Missing keys default to sum 0.5 and weight 1, the same start as a fresh success
			// rate. Times start empty instead, as in a fresh StatisticsForTuning.
			float sum = prefs.getFloat(tuningStr + k + "sum", k.endsWith("time") ? 0f : 0.5f);
			float weights = prefs.getFloat(tuningStr + k + "weights", k.endsWith("time") ? 0f : 1f);
			return new DecayingMean(sum, weights);
		}
	}
}
