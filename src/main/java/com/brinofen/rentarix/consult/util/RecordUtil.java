/*
 * Process-wide singleton that records microphone audio to AMR-NB files in a folder on external
 * storage. start sets up a MediaRecorder and begins a Handler loop that reports loudness to a
 * callback every 100 ms; stop ends the loop and releases the recorder. getFilePath returns the
 * file chosen by the last start.
 */
package com.brinofen.rentarix.consult.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;

public class RecordUtil {

	private static RecordUtil mInstance;
	private MediaRecorder recorder;
	private Context mContext;
	private RecordCallback mVolumeCb = null;
	private String path;//语音消息文件本地保存的路径

	private int BASE = 600;
	private int SPACE = 100;
	private final String ROOT_PATH = Environment.getExternalStorageDirectory() + "/rentarix/audio/";

	private RecordUtil(Context c) {
		mContext = c;
	}

	/**
	 * The first context passed is kept for the singleton's lifetime; later contexts are ignored.
	 */
	public static synchronized RecordUtil getInstance(Context c) {
		if (mInstance == null)
			mInstance = new RecordUtil(c);
		return mInstance;
	}

	private final Handler mHandler = new Handler();
	private Runnable mUpdateMicStatusTimer = new Runnable() {
		public void run() {
			updateMicStatus();
		}
	};

	private long mLastTime = 0;

	public void start(RecordCallback cb, String fileName) {
		long time = System.currentTimeMillis();
		// A start within 1000 ms of the last accepted one is silently ignored, keeping the old
		// recorder, callback and path.
		if (time - mLastTime > 1000) {
			Log.d("RecordUtil", "start" + (time - mLastTime));
			mLastTime = time;
			mVolumeCb = cb;
			try {
				// Any recorder still running from an earlier start is released first, so only one
				// is ever held.
				if (recorder != null) {
					recorder.release();
					recorder = null;
				}
				recorder = new MediaRecorder();
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC); // 设置麦克风
				recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);// 输出格式
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				File dir = new File(ROOT_PATH);
				if(!dir.exists()){
					dir.mkdirs();
				}
				// ROOT_PATH already ends in "/", so the name "msg1" gives ROOT_PATH + "/msg1.amr".
				path = ROOT_PATH + "/" +fileName  + ".amr";
				recorder.setOutputFile(path);
				recorder.prepare();
				recorder.start();
				mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
			} catch (Exception e) {
				e.printStackTrace();
				// On failure the recorder is dropped, but path and mVolumeCb keep the values from
				// this call.
				if (recorder != null) {
					recorder.release();
					recorder = null;
				}
			}
		}
	}

	public String getFilePath() {
		return path;
	}

	public void stop() {
		mVolumeCb = null;
		mHandler.removeCallbacks(mUpdateMicStatusTimer);
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
		}
	}

	private void updateMicStatus() {
		
		if(recorder != null){
			// Integer division by BASE, then 20·log10: an amplitude of 6000 gives ratio 10 and 20
			// dB, while anything below 1200 gives ratio 0 or 1 and reports 0.
			int ratio = recorder.getMaxAmplitude() / BASE;
			int db = 0;
			if (ratio > 1) {
			   db = (int) (20 * Math.log10(ratio));
			}
			System.out.println("分贝值："+ db+"     " +Math.log10(ratio));
			

			if (mVolumeCb != null) {
				mVolumeCb.onVolumeChange(db);
			}
			
			// Reschedules itself only while a recorder exists; stop removes any pending run.
			mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
		}
	}

	public interface RecordCallback {
		void onVolumeChange(int volume);
	}
}
