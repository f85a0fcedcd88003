/*
 * Keeps at most one music MediaPlayer, releasing it before the next track starts, and plays
 * effects on their own players, which release themselves when they finish. The sound flag is
 * static, so every instance and playSfx share it. loadPlayList must come before Play, which
 * indexes the playlist.
 */
package sk.minotra.zombiesnguns.fx;

import android.media.MediaPlayer;
import inlogic.android.app.InlogicMidletActivity;

/**
 * Music from a playlist of raw resources, and one-shot effects by raw resource id. Nothing plays
 * while sound is off; a sound that cannot be loaded is skipped.
 */
public class SoundManager
{
	private static boolean soundOn = true;

	private int[] playList = new int[0];
	private MediaPlayer music = null;

	public void loadPlayList(int[] rawIds)
	{
		playList = rawIds;
	}

	/**
	 * Replaces the current music with track trackIdx; loops -1 (what every caller passes) repeats
	 * it for ever, any other value plays it once.
	 */
	public synchronized void Play(int trackIdx, int loops)
	{
		// Stopping first releases the old track even when sound is off or the new one fails to
		// load.
		Stop();
		if (!soundOn)
		{
			return;
		}
		// trackIdx must be a valid index into the last loaded playlist.
		MediaPlayer mp = create(playList[trackIdx]);
		if (mp == null)
		{
			return;
		}
		// Any negative loops value loops the track.
		mp.setLooping(loops < 0);
		music = mp;
		mp.start();
	}

	public synchronized void Stop()
	{
		if (music != null)
		{
			// An exception from stop() is swallowed so that the player is still released.
			try
			{
				music.stop();
			}
			catch (Exception e)
			{
			}
			music.release();
			music = null;
		}
	}

	public boolean IsSoundOn()
	{
		return soundOn;
	}

	/**
	 * Turning sound off stops the music; turning it on starts nothing by itself.
	 */
	public void SetSoundOn(boolean on)
	{
		soundOn = on;
		if (!on)
		{
			Stop();
		}
	}

	public static void playSfx(int rawResId)
	{
		if (!soundOn)
		{
			return;
		}
		MediaPlayer mp = create(rawResId);
		if (mp == null)
		{
			return;
		}
		// Each effect has its own player, freed in the completion callback, so effects can
		// overlap.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			public void onCompletion(MediaPlayer p)
			{
				p.release();
			}
		});
		mp.start();
	}

	private static MediaPlayer create(int rawResId)
	{
		try
		{
			// null covers both a null return and an exception from MediaPlayer.create.
			return MediaPlayer.create(InlogicMidletActivity.DEFAULT_ACTIVITY, rawResId);
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
