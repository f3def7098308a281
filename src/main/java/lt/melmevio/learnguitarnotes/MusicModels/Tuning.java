/*
 * Keeps an ordered list of open-string notes plus a flat array of fretted notes that is rebuilt
 * after each change to that list. The dash-joined id string (0-7-3-10-5-0- for standard guitar)
 * round-trips through fromString and drives equals and hashCode.
 */
package lt.melmevio.learnguitarnotes.MusicModels;

import java.util.ArrayList;
import java.util.Collections;

public class Tuning
{
	private ArrayList<Note> strings = new ArrayList<>();
	private Note[] frets = new Note[6*12];
	
	public static Tuning getStandard()
	{
		return new Tuning(new Note[]
		{
			Note.E,
			Note.B,
			Note.G,
			Note.D,
			Note.A,
			Note.E
		});
	}
	
	public static Tuning getBassStandard()
	{
		return new Tuning(new Note[]
		{
			Note.G,
			Note.D,
			Note.A,
			Note.E
		});
	}

	public Tuning()
	{
	}

	public Tuning(Note[] notes)
	{
		Collections.addAll(strings, notes);
		buildFrets();
	}
	
	public int getFretCount()
	{
		return frets.length;
	}
	
	public Note[] getFrets()
	{
		return frets;
	}
	
	public static Tuning fromString(String s)
	{
		Tuning t = new Tuning();
		// split drops trailing empty pieces and the length check skips any others, so the trailing
		// dash written by toString parses cleanly; out-of-range ids wrap through getById.
		String[] parts = s.split("-");
		for (int i = 0; i < parts.length; i++) 
		{
			if (parts[i].trim().length() != 0)
			{
				t.strings.add(Note.getById(Integer.parseInt(parts[i])));
			}
		}
		t.buildFrets();
		return t;
	}
	
	private void buildFrets()
	{
		// Index string*12 + k holds the note k+1 semitones above that open string, so the array
		// covers frets 1 to 12 and no open string; in standard tuning frets[0] is F and frets[11]
		// is E.
		frets = new Note[getStringCount()*12];
		for (int i = 0; i < getStringCount(); i++)
		{
			for (int fret = 0; fret < 12; fret++)
			{
				frets[i*12 + fret] = getString(i).Transpose(fret + 1);
			}
		}
	}
	
	public ArrayList<Integer> getFretsForNote(Note n)
	{
		ArrayList<Integer> rtn = new ArrayList<>();
		for (int i = 0; i < frets.length; i++)
		{
			if (frets[i] == n)
			{
				rtn.add(i);
			}
		}
		return rtn;
	}
	
	public void addString(Note n, boolean addToFront)
	{
		// Adding a string beyond six is silently ignored.
		if (getStringCount() < 6)
		{
			if (addToFront)
			{
				strings.add(0, n);
			}
			else 
			{
				strings.add(n);
			}
			
			buildFrets();
		}
	}

	public void removeString(int i)
	{
		// The last remaining string is never removed.
		if (getStringCount() != 1)
		{
			strings.remove(i);
			buildFrets();
		}
	}

	public void setString(int i, Note n)
	{
		strings.set(i, n);
		buildFrets();
	}

	public Note getString(int i)
	{
		return strings.get(i);
	}

	public int getStringCount()
	{
		return strings.size();
	}

	@Override
	public String toString()
	{
		String tuning = "";
		for (Note note : strings)
		{
			tuning += note.GetId() + "-";
		}
		return tuning;
	}

	public String getName()
	{
		String name = "";
		for (Note note : strings)
		{
			name += note.GetShortName() + "-";
		}
		// Drops the trailing dash to give a name such as E-B-G-D-A-E, which needs at least one
		// string.
		return name.substring(0, name.length() - 1);
	}
	
	@Override
	public int hashCode() 
	{
		return toString().hashCode();
	}
	
	@Override
	public boolean equals(Object o) 
	{
		if (o == null)
		{
			return false;
		}
		if (!(o instanceof Tuning))
		{
			return false;
		}
		return toString().equals(o.toString());
	}


}
