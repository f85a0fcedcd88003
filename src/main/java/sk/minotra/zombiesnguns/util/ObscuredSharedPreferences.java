/*
 * Wraps another SharedPreferences and converts values on the way through. Every put turns the
 * value into text, XORs its UTF-8 bytes with a repeating key mixed with the byte position, and
 * stores the result as Base64. Every get reverses those steps and parses the text back to the
 * requested type. Listeners and contains go straight to the wrapped instance.
 */
package sk.minotra.zombiesnguns.util;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

/**
 * SharedPreferences over the given ones that keep every value obscured: its text is XORed with
 * a key made from the package name and the device's Android id, then Base64 encoded. Keys stay
 * plain. This hides values from a casual reader; it is not encryption.
 */
public class ObscuredSharedPreferences implements SharedPreferences
{
	private static final Charset UTF8 = Charset.forName("UTF-8");

	protected SharedPreferences delegate;
	private final byte[] secret;

	public ObscuredSharedPreferences(Context context, SharedPreferences delegate)
	{
		this.delegate = delegate;
		// The key depends on the device's Android id, so values read back correctly only while
		// that id stays the same.
		secret = (context.getPackageName() + Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID)).getBytes(UTF8);
	}

	/**
	 * The billing key is used as given: nothing is decoded here.
	 */
	public static String decryptKey(String key)
	{
		return key;
	}

	private byte[] xor(byte[] b)
	{
		for (int i = 0; i < b.length; i++)
		{
			// Mixing in i makes equal bytes at different positions come out differently, and only
			// its low 8 bits take effect. XOR undoes itself, so this one method both obscures and
			// reveals. b is changed in place.
			b[i] ^= secret[i % secret.length] ^ i;
		}
		return b;
	}

	private String obscure(String value)
	{
		// NO_WRAP keeps the stored text on one line, and reveal decodes it with DEFAULT.
		return value == null ? null : Base64.encodeToString(xor(value.getBytes(UTF8)), Base64.NO_WRAP);
	}

	private String reveal(String value)
	{
		return value == null ? null : new String(xor(Base64.decode(value, Base64.DEFAULT)), UTF8);
	}

	/**
	 * The plain text stored under key, or null when there is none or it is not in obscured form.
	 */
	private String read(String key)
	{
		try
		{
			// Invalid Base64, or a stored value of another type (getString then throws
			// ClassCastException), comes back as null.
			return reveal(delegate.getString(key, null));
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public Map<String, ?> getAll()
	{
		Map<String, String> all = new HashMap<String, String>();
		for (String key : delegate.getAll().keySet())
		{
			// Every value comes back as a String or null, whatever type was put, because every put
			// stores text.
			all.put(key, read(key));
		}
		return all;
	}

	public String getString(String key, String defValue)
	{
		String v = read(key);
		return v == null ? defValue : v;
	}

	public Set<String> getStringSet(String key, Set<String> defValues)
	{
		Set<String> stored = delegate.getStringSet(key, null);
		if (stored == null)
		{
			return defValues;
		}
		Set<String> values = new HashSet<String>();
		for (String v : stored)
		{
			// A member that is not valid Base64 makes Base64.decode throw out of this method.
			values.add(reveal(v));
		}
		return values;
	}

	public int getInt(String key, int defValue)
	{
		try
		{
			// A missing key gives read null, and parseInt(null) throws NumberFormatException, so
			// missing and non-numeric values both give defValue.
			return Integer.parseInt(read(key));
		}
		catch (Exception e)
		{
			return defValue;
		}
	}

	public long getLong(String key, long defValue)
	{
		try
		{
			return Long.parseLong(read(key));
		}
		catch (Exception e)
		{
			return defValue;
		}
	}

	public float getFloat(String key, float defValue)
	{
		try
		{
			// parseFloat(null) throws NullPointerException, which is caught too, so a missing key
			// gives defValue.
			return Float.parseFloat(read(key));
		}
		catch (Exception e)
		{
			return defValue;
		}
	}

	public boolean getBoolean(String key, boolean defValue)
	{
		String v = read(key);
		// Only "true", in any letter case, reads as true; any other revealed text gives false, not
		// defValue.
		return v == null ? defValue : Boolean.parseBoolean(v);
	}

	public boolean contains(String key)
	{
		// Tests only for the key, so this is true even where getString would give the default.
		return delegate.contains(key);
	}

	public Editor edit()
	{
		return new Editor();
	}

	public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener)
	{
		delegate.registerOnSharedPreferenceChangeListener(listener);
	}

	public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener)
	{
		delegate.unregisterOnSharedPreferenceChangeListener(listener);
	}

	/**
	 * Writes obscured values; stays usable after commit().
	 */
	public class Editor implements SharedPreferences.Editor
	{
		protected SharedPreferences.Editor delegate;

		public Editor()
		{
			// Each Editor wraps a fresh editor of the wrapped preferences; changes reach storage
			// only through commit or apply.
			delegate = ObscuredSharedPreferences.this.delegate.edit();
		}

		public Editor putString(String key, String value)
		{
			// A null value stays null, which the wrapped editor treats as removing the key.
			delegate.putString(key, obscure(value));
			return this;
		}

		public Editor putStringSet(String key, Set<String> values)
		{
			Set<String> stored = null;
			if (values != null)
			{
				stored = new HashSet<String>();
				for (String v : values)
				{
					stored.add(obscure(v));
				}
			}
			delegate.putStringSet(key, stored);
			return this;
		}

		public Editor putInt(String key, int value)
		{
			// The number is stored as decimal text so that getInt can parse it; for example, 42 is
			// obscured as "42".
			return putString(key, Integer.toString(value));
		}

		public Editor putLong(String key, long value)
		{
			return putString(key, Long.toString(value));
		}

		public Editor putFloat(String key, float value)
		{
			return putString(key, Float.toString(value));
		}

		public Editor putBoolean(String key, boolean value)
		{
			return putString(key, Boolean.toString(value));
		}

		public Editor remove(String key)
		{
			delegate.remove(key);
			return this;
		}

		public Editor clear()
		{
			delegate.clear();
			return this;
		}

		public boolean commit()
		{
			// commit writes at once and reports success, while apply returns without waiting.
			return delegate.commit();
		}

		public void apply()
		{
			delegate.apply();
		}
	}
}
