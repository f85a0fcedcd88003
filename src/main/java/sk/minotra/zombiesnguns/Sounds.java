/*
 * Each index constant must equal its track's position in GAME_SOUND_FILES, because
 * SoundManager.Play uses it to index the loaded playlist.
 */
package sk.minotra.zombiesnguns;

import sk.minotra.zombiesandguns.R;

/**
 * The music playlist that SoundManager.loadPlayList receives, and the index of each track in it.
 */
public class Sounds
{
	public static final int SOUND_MENU_MUSIC = 0;
	public static final int SOUND_GAME_DAY_MUSIC = 1;
	public static final int SOUND_GAME_NIGHT_MUSIC = 2;

	public static final int[] GAME_SOUND_FILES = { R.raw.menu_music, R.raw.game_day_music,
			R.raw.game_night_music };
}
