/*
 * Keeps one static SoundPool for the app's six effects: load builds the pool and queues every
 * sample, and play starts one sample by its id.
 */
package unnamed;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.tubigames.car.quiz.hd.R;

// SoundPlayer - the game's sound effects, one SoundPool for the whole app
public final class SoundPlayer
{
	/**
	 * Loaded in this order, so SoundPool hands out ids 1 to 6: click, intro, answer picked, right
	 * answer, wrong answer, end of game.
	 */
	private static final int sounds[] = {
			R.raw.sound_click,
			R.raw.sound_intro,
			R.raw.sound_pick,
			R.raw.sound_right,
			R.raw.sound_wrong,
			R.raw.sound_end};

	private static SoundPool pool;

	// called once by the Activity when it starts
	public static void load(Context context)
	{
		// A second load, for example from a recreated Activity, frees the old pool first.
		if(pool!=null)
			pool.release();
		pool = new SoundPool.Builder()
				.setMaxStreams(4)
				.setAudioAttributes(new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_GAME).build())
				.build();
		for(int i=0;i<sounds.length;i++)
			pool.load(context, sounds[i], 1);
	}

	// id is 1 to 6 as listed above
	public static void play(int id, float volume)
	{
		// This throws if load has not run. Playback is at priority 1, played once at normal rate,
		// and a sample that is still loading plays nothing.
		pool.play(id, volume, volume, 1, 0, 1f);
	}
}
