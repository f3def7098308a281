/*
 * Runs one find-all round. randomize draws a note using weights from Statistics and collects every
 * fret index that holds it. Each guess then marks a fret as found, as a repeat or as a miss.
 * randomize must run first, since lastAnswer stays null until then.
 */
package lt.melmevio.learnguitarnotes.ModeModels;

import java.util.ArrayList;

import lt.melmevio.learnguitarnotes.MusicModels.Fretboard;
import lt.melmevio.learnguitarnotes.MusicModels.Note;
import lt.melmevio.learnguitarnotes.Statistics.Statistics;

public class ModeFindAllModel extends ModeModelBase
{
	private Note rndNote;
	private ArrayList<Integer> lastAnswer;
	private ArrayList<Integer> givenAnswer = new ArrayList<>();
	private boolean wasLastCorrect;
	private boolean wasLastDuplicate;

	public ModeFindAllModel(Fretboard f)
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

	public boolean isLastDuplicate()
	{
		return wasLastDuplicate;
	}

	public ArrayList<Integer> getLastAnswer()
	{
		return lastAnswer;
	}

	/**
	 * Each string's twelve frets hold every note once, so this starts at the string count (6 on a
	 * guitar) and reaches 0 when every fret is found.
	 */
	public int getFretsLeft()
	{
		return lastAnswer.size() - givenAnswer.size();
	}

	/**
	 * A repeat of a fret already found counts as correct but is only flagged, so givenAnswer never
	 * holds the same fret twice.
	 */
	public void guess(int answer)
	{
		if (givenAnswer.contains(answer))
		{
			wasLastDuplicate = true;
			wasLastCorrect = true;
		}
		else if (lastAnswer.contains(answer))
		{
			wasLastDuplicate = false;
			wasLastCorrect = true;
			givenAnswer.add(answer);
		}
		else
		{
			wasLastDuplicate = false;
			wasLastCorrect = false;
		}
	}

	public void randomize()
	{
		rnd.setBiases(Statistics.getInstance().getFindAllNoteWeights(fretboard.getTuning()));
		givenAnswer.clear();
		int fretIndex = rnd.next();
		rndNote = fretboard.getFrets()[fretIndex];
		lastAnswer = fretboard.getTuning().getFretsForNote(rndNote);
	}
}
