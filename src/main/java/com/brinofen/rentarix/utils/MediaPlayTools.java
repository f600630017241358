package com.brinofen.rentarix.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * <p>
 * Description: 语音消息播放, 可选扬声器或听筒
 * </p>
 */
public class MediaPlayTools {

	private static MediaPlayTools mInstance;

	private MediaPlayer mMediaPlayer;
	private OnVoicePlayCompletionListener mListener;

	public interface OnVoicePlayCompletionListener {
		void OnVoicePlayCompletion();
	}

	public static MediaPlayTools getInstance() {
		if (mInstance == null) {
			mInstance = new MediaPlayTools();
		}
		return mInstance;
	}

	private MediaPlayTools() {
	}

	public void setOnVoicePlayCompletionListener(OnVoicePlayCompletionListener listener) {
		mListener = listener;
	}

	/**
	 * @param useSpeaker true 扬声器, false 听筒
	 */
	public void playVoice(String path, boolean useSpeaker) {
		stop();
		if (TextUtil.isEmpty(path)) {
			return;
		}
		MediaPlayer player = new MediaPlayer();
		player.setAudioStreamType(useSpeaker ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stop();
				if (mListener != null) {
					mListener.OnVoicePlayCompletion();
				}
			}
		});
		try {
			player.setDataSource(path);
			player.prepare();
			player.start();
		} catch (IOException e) {
			LogUtil.e("[playVoice] " + path + " " + e.getMessage());
			player.release();
			return;
		} catch (IllegalStateException e) {
			LogUtil.e("[playVoice] " + path + " " + e.getMessage());
			player.release();
			return;
		}
		mMediaPlayer = player;
	}

	public boolean isPlaying() {
		try {
			return mMediaPlayer != null && mMediaPlayer.isPlaying();
		} catch (IllegalStateException e) {
			return false;
		}
	}

	public void stop() {
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.stop();
			} catch (IllegalStateException e) {
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
}
