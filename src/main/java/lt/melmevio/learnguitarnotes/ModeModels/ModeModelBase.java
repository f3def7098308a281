/*
 * Gives each quiz mode a shared fretboard and its own BiasedRandom; each mode loads its weights
 * into rnd before drawing from it in randomize.
 */
package lt.melmevio.learnguitarnotes.ModeModels;

import lt.melmevio.learnguitarnotes.MusicModels.Fretboard;
import lt.melmevio.learnguitarnotes.Statistics.BiasedRandom;

public abstract class ModeModelBase
{
	protected Fretboard fretboard;
	protected BiasedRandom rnd = new BiasedRandom();

	public ModeModelBase(Fretboard f)
	{
		this.fretboard = f;
	}

	public Fretboard getFretboard()
	{
		return fretboard;
	}

	public abstract void randomize();
	public abstract boolean wasLastCorrect();
}
