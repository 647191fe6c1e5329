package com.brisavia.blocks.main;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.brisavia.blocks90s_free.R;

public final class SoundManager {

	/** The single instance of the SoundPool */
	private SoundPool soundPool;

	/** ID's of the sounds in the sound pool */
	private int[] soundIds = new int[6];

	/** Singleton instance of the sound manager */
	private static SoundManager instance = null;

	/** True if the SoundPool class is not available on this device */
	public static boolean unavailable = false;

	/** The number of sounds loaded into the sound pool */
	private volatile int loadedCount = 0;

	/**
	 * Returns null and sets unavailable when SoundPool cannot be loaded; instance stays null, so
	 * later calls try again.
	 */
	public static SoundManager getInstance(Activity activity){
		if (instance == null) {
			try {
				Class.forName("android.media.SoundPool");
			}
			catch (NoClassDefFoundError e) {
				unavailable = true;
				return null;
			} catch (Exception e) {
				unavailable = true;
				return null;
			}
			instance = new SoundManager();
			instance.loadSounds(activity);
		}
		return instance;
	}

	private void loadSounds(Activity activity){
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// A reload replaces the pool: the old one is released and the count starts again.
		if(soundPool != null)
			soundPool.release();
		loadedCount = 0;
		// Up to 10 streams at once; the load order below fixes the index that playSound expects.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundIds[0] = soundPool.load(activity, R.raw.fall, 1);
		soundIds[1] = soundPool.load(activity, R.raw.line_feed, 1);
		soundIds[2] = soundPool.load(activity, R.raw.new_speed, 1);
		soundIds[3] = soundPool.load(activity, R.raw.game_end, 1);
		soundIds[4] = soundPool.load(activity, R.raw.rotate, 1);
		soundIds[5] = soundPool.load(activity, R.raw.move, 1);
		// Only positive IDs count as loaded.
		for(int soundId : soundIds)
			if(soundId > 0)
				loadedCount++;
	}

	/* Release resources */
	public final void release() {
		if(soundPool != null)
		{
			for(int soundId : soundIds)
				soundPool.unload(soundId);
			soundPool.release();
			soundPool = null;
		}
		loadedCount = 0;
		// Clearing the singleton lets the next getInstance build a fresh pool.
		instance = null;
	}

	public final void playSound(Activity activity, int soundId){
		// Plays only when all six sounds got IDs; otherwise loads again instead of playing.
		if(loadedCount >= soundIds.length) {
			AudioManager audioManager =(AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
			float actVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Scales playback to the music stream volume, e.g. 5 of 15 gives about 0.33.
			float volume = actVolume/maxVolume;
			soundPool.play(soundIds[soundId], volume, volume, 1, 0, 1.0f);
		} else {
			if(!unavailable)
				loadSounds(activity);
		}
	}
}
