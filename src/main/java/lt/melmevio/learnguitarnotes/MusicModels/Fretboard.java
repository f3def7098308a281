/*
 * Holds the current Tuning, forwards fret and string queries to it, and tells one optional
 * listener when setTuning replaces it.
 */
package lt.melmevio.learnguitarnotes.MusicModels;

public class Fretboard
{
	public static interface OnTuningChangedListener
	{
		public void tuningChanged();
	}

	private OnTuningChangedListener onTuningChanged;
	private Tuning tuning;

	public Fretboard(Tuning t)
	{
		// The listener is still null at this point, so building a Fretboard notifies no one.
		setTuning(t);
	}

	public void setOnTuningChangedListener(OnTuningChangedListener l)
	{
		onTuningChanged = l;
	}

	public Tuning getTuning()
	{
		return tuning;
	}

	public int getStringCount()
	{
		return tuning.getStringCount();
	}

	public Note[] getFrets()
	{
		return tuning.getFrets();
	}

	/**
	 * setTuning calls this, but editing the held Tuning in place through addString or setString
	 * does not.
	 */
	public void onTuningChanged()
	{
		if (onTuningChanged != null)
		{
			onTuningChanged.tuningChanged();
		}
	}

	public void setTuning(Tuning t)
	{
		tuning = t;
		onTuningChanged();
	}
}
