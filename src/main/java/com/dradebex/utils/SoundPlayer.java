/*
 * Plays short sounds through one SoundPool that mixes up to four streams on the music stream. init
 * must run before loadSound and playSound. loadSound maps the caller's slot number to the pool's
 * sound ID, and playSound looks that ID up and plays it once at normal rate.
 */
package com.dradebex.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Plays the short board sounds. Each sound is loaded into a numbered slot (the boards use 1
 * elevator, 2 dice, 3 lock dice, 4 pop) and played by that number.
 */
public class SoundPlayer {

	private SoundPool soundPool;
	private AudioManager audioManager;
	private Context context;
	private final SparseIntArray soundIds = new SparseIntArray();

	public SoundPlayer() {
	}

	public void init(Context ctx) {
		context = ctx;
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
	}

	public void loadSound(int slot, int rawId) {
		soundIds.put(slot, soundPool.load(context, rawId, 1));
	}

	public void playSound(int slot) {
		// The volume is the music stream's level as a fraction of its maximum, so level 6 of 15
		// plays at 0.4 on both channels.
		float volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		soundPool.play(soundIds.get(slot), volume, volume, 1, 0, 1f);
	}

	public void release() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		// After release the pool is gone and the slots are empty, so init and every loadSound must
		// run again before a sound can play.
		soundIds.clear();
	}
}
