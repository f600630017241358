/*
 * Records audio through RecordUtil and returns the file path to the caller as the activity result.
 * One button toggles recording: the first press starts RecordUtil with a volume callback and a
 * once-per-second Timer; the second press, or reaching the time limit, packs the path, stops
 * everything and finishes. Timer ticks run on a background thread and are forwarded to
 * mUpdateHandler, which counts them, shows a countdown near the end and ends the recording at
 * zero. stopTimer is the shared teardown and nulls the recorder, so the path must be read before
 * it runs.
 */
package com.brinofen.rentarix.consult.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.base.AbstractActivity;
import com.brinofen.rentarix.consult.util.RecordUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音界面
 */
public class RecordActivity extends AbstractActivity implements View.OnClickListener {

    private RecordUtil mRecordManager;

    private ImageView mRecordStartBt;
    private Chronometer mRecordTimeC;
    private ImageView mVolumeIv;
    private TextView mRecordText;
    private TextView mWarmingTimeTv;
    private TextView mWarmingTimeTipTv;

    /**
     * Both limits are compared against one-second timer ticks. Recording ends when MAX_MINUTE
     * minus the tick count reaches 0, and the countdown appears once that difference is at or
     * below MIN_MINUTE.
     */
    private final int MAX_MINUTE = 61;
    private final int MIN_MINUTE = 10;
    /**
     * updateButtonState treats any value other than NORMAL as recording in progress.
     */
    private State mRecordState = State.NORMAL;
    private Timer mTimer = new Timer();
    /**
     * Ticks counted since startTimer; the first tick fires immediately because the delay is 0.
     */
    private int mCountDownTime = 0;

    /**
     * Read from the "index" extra (default 0) and passed to RecordUtil.start as a string.
     */
    private int mIndex = -1;

    public enum State {
        /**
         * 未录音
         */
        NORMAL,

        /**
         * 开始录音
         */
        START,


        /**
         * 停止录音
         */
        STOP,

        /**
         * 未播放
         */
        PLAY,

        /**
         * 播放完毕
         */
        COMPLETE;
    }

    /**
     * Maps the volume level to five images: above 25 gives volume_4, 21 to 25 gives volume_3, 16
     * to 20 gives volume_2, 11 to 15 gives volume_1, and 0 to 10 gives volume_0. A negative value
     * leaves the current image unchanged.
     */
    private RecordUtil.RecordCallback mVolumeChange = new RecordUtil.RecordCallback() {

        @Override
        public void onVolumeChange(int num) {
            if (num > 25) {
                mVolumeIv.setBackgroundResource(R.drawable.volume_4);
            } else if (num > 20) {
                mVolumeIv.setBackgroundResource(R.drawable.volume_3);
            } else if (num > 15) {
                mVolumeIv.setBackgroundResource(R.drawable.volume_2);
            } else if (num > 10) {
                mVolumeIv.setBackgroundResource(R.drawable.volume_1);
            } else if (num >= 0) {
                mVolumeIv.setBackgroundResource(R.drawable.volume_0);
            }
        }
    };


    @Override
    protected int getLayoutID() {
        return R.layout.activity_record;
    }

    @Override
    protected void bindView() {
        setActionbar(false);
        initView();
        mIndex = getIntent().getIntExtra("index", 0);
    }


    private void initView() {
        mRecordState = State.NORMAL;
        mRecordText = (TextView) findViewById(R.id.record_center_txt);
        mWarmingTimeTv = (TextView) findViewById(R.id.record_warming_time);
        mWarmingTimeTipTv = (TextView) findViewById(R.id.record_warming_time_tip);
        mRecordTimeC = (Chronometer) findViewById(R.id.record_timer);
        mVolumeIv = (ImageView) findViewById(R.id.record_volume);

        mRecordStartBt = (ImageView) findViewById(R.id.record_bt_center);
        mRecordStartBt.setOnClickListener(this);
        mWarmingTimeTv.setText("" + 0);
        mWarmingTimeTv.setVisibility(View.INVISIBLE);
        mWarmingTimeTipTv.setVisibility(View.INVISIBLE);

        mVolumeIv.setBackgroundResource(R.drawable.volume_0);
        mRecordTimeC.stop();
        mRecordTimeC.setVisibility(View.INVISIBLE);
        mRecordManager = RecordUtil.getInstance(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_bt_center: {
                updateButtonState();
                break;
            }
            default:
                break;
        }
    }


    /**
     * 方法描述：更新录音状态
     */
    private void updateButtonState() {
        if (mRecordManager != null) {
            if (mRecordState == State.NORMAL) {
                mRecordText.setText(R.string.str_finish_to);

                mRecordManager.start(mVolumeChange, "" + mIndex);
                mRecordState = State.START;
                mRecordStartBt.setBackgroundResource(R.drawable.record_stop_selector);
                startTimer();
            } else {
                mRecordText.setText(R.string.str_begin_to);
                // The result Intent is built before stop and stopTimer because packagedData reads
                // mRecordManager, which stopTimer sets to null.
                setResult(RESULT_OK, packagedData());
                mRecordManager.stop();
                mRecordState = State.NORMAL;
                mRecordStartBt.setBackgroundResource(R.drawable.record_start_selector);
                stopTimer();
                finish();
            }
        }

    }


    private final int WHAT_UPDATE_TIME = 0;

    /**
     * Worked example: tick 1 at 0 s gives t = 60 and keeps the countdown hidden; tick 51 at 50 s
     * gives t = 10 and shows 10; tick 61 at 60 s gives t = 0 and finishes with the path. A
     * recording therefore lasts at most about 60 seconds.
     */
    private Handler mUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_UPDATE_TIME: {
                    mCountDownTime += 1;
                    int t = MAX_MINUTE - mCountDownTime;
                    if (t <= MIN_MINUTE) {
                        mWarmingTimeTv.setVisibility(View.VISIBLE);
                        mWarmingTimeTipTv.setVisibility(View.VISIBLE);
                        String time = t + "";
                        mWarmingTimeTv.setText(time + "");
                    } else {
                        mWarmingTimeTv.setVisibility(View.GONE);
                        mWarmingTimeTipTv.setVisibility(View.GONE);
                        mWarmingTimeTv.setText("");
                    }

                    if (t == 0) {
                        // setResult comes before stopTimer for the same reason as in
                        // updateButtonState: the path must be read while the recorder still
                        // exists.
                        setResult(RESULT_OK, packagedData());
                        stopTimer();
                        finish();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * 方法描述：开始计时
     */
    public void startTimer() {
        // stopTimer cancels and nulls the Timer, and a cancelled java.util.Timer cannot schedule
        // again, so a fresh one is created here.
        if (mTimer == null) {
            mTimer = new Timer();
        }
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread, so the view updates are handed to
                // the main-thread handler.
                mUpdateHandler.sendEmptyMessage(WHAT_UPDATE_TIME);

            }
        }, 0, 1000);
        // Resetting the base to the current elapsed time makes the chronometer count up from zero.
        mRecordTimeC.setBase(SystemClock.elapsedRealtime());
        mRecordTimeC.setVisibility(View.VISIBLE);
        mRecordTimeC.start();
    }

    /**
     * 方法描述 ：停止计时
     */
    public void stopTimer() {
        mCountDownTime = 1;
        mRecordTimeC.stop();
        // The null checks let stopTimer run more than once, as happens when a stop path is
        // followed by onDestroy.
        if (mRecordManager != null) {
            mRecordManager.stop();
            mRecordManager = null;
        }
        mRecordTimeC.setVisibility(View.INVISIBLE);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }


    /**
     * Must be called while mRecordManager is non-null; the returned Intent carries the recording's
     * path under the "path" key.
     */
    public Intent packagedData() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("path", mRecordManager.getFilePath());
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * When the user backs out, this reports RESULT_CANCELED and stops both recording and timing.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        stopTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
    }

}
