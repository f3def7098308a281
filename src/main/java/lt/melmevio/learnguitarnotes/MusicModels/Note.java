/*
 * Names the twelve pitch classes with ids 0 to 11, counted in semitones up from E, and builds
 * sharp, flat and combined display names and transpositions from those ids.
 */
package lt.melmevio.learnguitarnotes.MusicModels;

public enum Note 
{
	E(0),
	F(1),
	Fs(2),
	G(3),
	Gs(4),
	A(5),
	As(6),
	B(7),
	C(8),
	Cs(9),
	D(10),
	Ds(11);
	
	public final int id;
	
	Note(int a)
	{
		id = a;		
	}
	
	public int GetId()
	{
		return id;
	}
	
	public static Note getById(int id)
	{
		// Wraps any int into 0..11, so getById(-1) is Ds and getById(13) is F.
		id %= 12;
		if (id < 0)
		{
			id += 12;
		}
		for (Note n : Note.values())
		{
			if (id == n.GetId())
			{
				return n;
			}
		}
		return null;
	}
	
	public boolean isBlackKey()
	{
		return 	id == 2 ||
				id == 4 ||
				id == 6 ||
				id == 9 ||
				id == 11;
	}
	
	public String GetNameSharp()
	{
		String n = toString();
		if (n.contains("s"))
		{
			n = n.replace('s', '\u266F');
		}
		return n;
	}
	
	public String GetNameFlat()
	{
		String n = toString();
		if (n.contains("s"))
		{
			char c = 'A';
			// The flat name uses the next letter and wraps G to A. For Fs, 'F' is 5 past 'A' and
			// (5+1)%7 gives 'G', so the result is G♭; Gs gives A♭.
			c = (char)((n.charAt(0) - c + 1) % 7 + c);
			n = c + "\u266D";
		}
		return n;
	}
	
	public String GetName()
	{
		String n = toString();
		if (n.contains("s"))
		{
			n = n.replace('s', '\u266F');
			char c = 'A';
			c = (char)((n.charAt(0) - c + 1) % 7 + c);
			n += "(" + c + "\u266D" + ")";
		}
		return n;
	}
	
	public String GetShortName()
	{
		String n = toString();
		n = n.replace('s', '\u266F'); 
		return n;
	}
	
	public Note Transpose(int offset)
	{
		// Ds.Transpose(1) gives 12%12 = 0, which is E; negative offsets also wrap, through
		// getById.
		return getById((GetId() + offset) % 12);
	}
}
