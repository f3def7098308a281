/*
 * Runs one guess round. randomize picks a fret index across all strings, weighted by per-fret
 * error rates from Statistics, and records the note at that fret. guess then compares the player's
 * note with it by id.
 */
package lt.melmevio.learnguitarnotes.ModeModels;

import lt.melmevio.learnguitarnotes.MusicModels.Fretboard;
import lt.melmevio.learnguitarnotes.MusicModels.Note;
import lt.melmevio.learnguitarnotes.Statistics.Statistics;

public class ModeGuessModel extends ModeModelBase
{
	private int rndFret;
	private Note rndNote;
	private boolean wasLastCorrect;
	private Note lastGuess;
	
	public ModeGuessModel(Fretboard f)
	{
		super(f);
	}
	
	public int getRandomizedFret()
	{
		return rndFret;
	}
	
	public boolean wasLastCorrect()
	{
		return wasLastCorrect;
	}
	
	public Note getLastAnswer()
	{
		return rndNote;
	}
	public Note getLastGuess()
	{
		return lastGuess;
	}
	
	public void guess(Note answer)
	{
		lastGuess = answer;
		if (lastGuess.GetId() == rndNote.GetId())
		{
			wasLastCorrect = true;
		}
		else
		{
			wasLastCorrect = false;
		}
	}
	
	public void randomize()
	{
		rnd.setBiases(Statistics.getInstance().getGuessFretWeights(fretboard.getTuning()));
		rndFret = rnd.next();
		// Index i is string i/12 at fret i%12+1; for example, 13 is the second string at fret 2.
		rndNote = fretboard.getFrets()[rndFret];
	}
}
