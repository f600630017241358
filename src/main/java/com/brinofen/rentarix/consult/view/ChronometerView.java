/*
 * A text view that counts upward once per second while running, using a Handler that re-posts the
 * same message to itself. Start and stop set mRunning and call updateRunning, which posts the
 * first delayed message or removes pending ones only when the state really changed, so repeated
 * starts do not stack timers. Text is always shown as 00:ss, and any count outside 1–59 shows
 * 00:00.
 */
package com.brinofen.rentarix.consult.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 
 * @Type ChronometerView
 * @Desc 计时器
 */
public class ChronometerView extends TextView {
    private static final int CHRONOMETER_WHAT = 0x00010001;
    private boolean mRunning = false;
    private Boolean lastRunning = false;
    private String displayTime = "00:00";
    private int increasingNumber = 0;//自增数
    private int increaseEveryTime = 1;
    private String defaultChronometer = "00:30";


    /**
     * The no-argument Handler binds to the Looper of the thread that builds the view, so it must
     * be created on a thread with a Looper, such as the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHRONOMETER_WHAT:
                    // The counter grows before it is formatted, so with a step of 1 the first
                    // tick, one second after start, shows 00:01; from 60 onward counting goes on
                    // but the text stays 00:00.
                    setText(changeTime(increasingNumber += increaseEveryTime));
                    // Re-posting only while running lets onStopChronometer end the chain;
                    // removeMessages drops the one already queued.
                    if (mRunning) {
                        Message m = Message.obtain(mHandler, CHRONOMETER_WHAT);
                        mHandler.sendMessageDelayed(m, 1000L);
                    }
                    break;
            }
        }
    };

    private String changeTime(int displayNumber) {
        if (displayNumber > 0 && displayNumber < 10) {
            displayTime = "00:0" + String.valueOf(displayNumber);
        } else if (displayNumber >= 10 && displayNumber < 60) {
            displayTime = "00:" + String.valueOf(displayNumber);
        } else {
            displayTime = "00:00";
        }
        return displayTime;
    }

    public ChronometerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ChronometerView(Context context) {
        this(context, null);
    }

    public ChronometerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 开始(继续)计时器
     */
    public void onStartChronometer() {
        mRunning = true;
        updateRunning();
    }

    /**
     * 停止计时器
     */
    public void onStopChronometer() {
        mRunning = false;
        updateRunning();
    }

    /**
     * 重置计时器
     */
    public void onResetChronometer() {
        onStopChronometer();
        // Shows defaultChronometer (00:30 by default) while displayTime becomes 00:00, so
        // getDisplayTime and the on-screen text differ until the next tick.
        setText(defaultChronometer);
        displayTime = "00:00";
        increasingNumber = 0;
    }

    private void updateRunning() {
        if (mRunning != lastRunning && lastRunning != mRunning) {
            if (mRunning) {
                Message m = Message.obtain(mHandler, CHRONOMETER_WHAT);
                mHandler.sendMessageDelayed(m, 1000L);
            } else {
                mHandler.removeMessages(CHRONOMETER_WHAT);
            }
            // lastRunning records the last state applied, so calling start twice posts only one
            // message.
            lastRunning = mRunning;
        }
    }

    public String getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    public int getIncreasingNumber() {
        return increasingNumber;
    }

    /**
     * Changes only the counter; the text follows on the next tick.
     */
    public void setIncreasingNumber(int increasingNumber) {
        this.increasingNumber = increasingNumber;
    }

    public String getDefaultChronometer() {
        return defaultChronometer;
    }

    public void setDefaultChronometer(String defaultChronometer) {
        this.defaultChronometer = defaultChronometer;
    }

    public int getIncreaseEveryTime() {
        return increaseEveryTime;
    }

    public void setIncreaseEveryTime(int increaseEveryTime) {
        this.increaseEveryTime = increaseEveryTime;
    }
}
