/*
 * Reads the whole text file into a map in the constructor and answers lookups by string key, or by
 * number as its decimal text.
 */
package sk.minotra.zombiesnguns;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/** The texts of one language: lines KEY=value (UTF-8, "\n" in a value is a line break, # starts a comment). */
public class TextTable
{
	private HashMap<String, String> texts = new HashMap<String, String>();

	public TextTable(InputStream in) throws IOException
	{
		BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try
		{
			String line;
			while ((line = r.readLine()) != null)
			{
				int eq = line.indexOf('=');
				// eq > 0 skips lines with no '=' and lines whose key would be empty. Only the key
				// is trimmed, so a value keeps its spaces. For a repeated key the last line wins.
				if (eq > 0 && !line.startsWith("#"))
				{
					// The two-character sequence backslash-n becomes a real line break.
					texts.put(line.substring(0, eq).trim(), line.substring(eq + 1).replace("\\n", "\n"));
				}
			}
		}
		finally
		{
			r.close();
		}
	}

	/** The text for the key, or null when there is none. */
	public String getHashedString(String key)
	{
		return texts.get(key);
	}

	/** The indexed text n (5 = YES, 6 = NO). */
	public String getHashedString(int n)
	{
		// For example, 5 looks up the key "5".
		return texts.get(String.valueOf(n));
	}

	/** The file is read whole and closed at load; this drops the table. */
	public void releaseStream()
	{
		texts.clear();
	}
}
