/*
 * Lazily created singleton that hands out the system AudioManager, fetched once from the
 * application context and then reused.
 */
package com.brinofen.rentarix.ui.tools;

import android.content.Context;
import android.media.AudioManager;

import com.brinofen.rentarix.ui.CCPAppManager;

/**
 * 系统音频服务
 */
public class AudioManagerTools {

	private static AudioManagerTools mInstance;

	private AudioManager mAudioManager;

	private AudioManagerTools() {
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized AudioManagerTools getInstance() {
		if (mInstance == null) {
			mInstance = new AudioManagerTools();
		}
		return mInstance;
	}

	public AudioManager getAudioManager() {
		if (mAudioManager == null) {
			mAudioManager = (AudioManager) CCPAppManager.getContext()
					.getSystemService(Context.AUDIO_SERVICE);
		}
		return mAudioManager;
	}
}
