/*
 * Runs one find round. randomize draws a note using find weights from Statistics and stores every
 * fret index where that note sits, and a guess is correct if it hits any of them. guess needs a
 * prior randomize, because lastAnswer starts null.
 */
package lt.melmevio.learnguitarnotes.ModeModels;

import java.util.ArrayList;

import lt.melmevio.learnguitarnotes.MusicModels.Fretboard;
import lt.melmevio.learnguitarnotes.MusicModels.Note;
import lt.melmevio.learnguitarnotes.Statistics.Statistics;

public class ModeFindModel extends ModeModelBase
{
	private Note rndNote;
	private ArrayList<Integer> lastAnswer;
	private boolean wasLastCorrect;

	public ModeFindModel(Fretboard f)
	{
		super(f);
	}

	public Note getRandomizedNote()
	{
		return rndNote;
	}

	public boolean wasLastCorrect()
	{
		return wasLastCorrect;
	}

	public ArrayList<Integer> getLastAnswer()
	{
		return lastAnswer;
	}

	public void guess(int answer)
	{
		// Any fret holding the drawn note counts, and there is one such fret per string.
		if (lastAnswer.contains(answer))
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
		// The note weights have 12 entries, one per fret of the first string, so the drawn index
		// is 0..11.
		rnd.setBiases(Statistics.getInstance().getFindNoteWeights(fretboard.getTuning()));
		int fretIndex = rnd.next();
		rndNote = fretboard.getFrets()[fretIndex];
		lastAnswer = fretboard.getTuning().getFretsForNote(rndNote);
	}
}
