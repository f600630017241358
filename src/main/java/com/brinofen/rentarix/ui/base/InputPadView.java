/*
 * A dial-pad view. Taps and long presses on the keypad go through keyPressed, which notifies
 * OnDialPadViewListener and replays the key as synthetic key events into a non-focusable
 * DigitsEditText. The model field switches between two modes: mode 0 shows the input row and lets
 * PhoneEditTextWatcher forward text changes to the search listener, and mode 1 hides the row and
 * detaches the watcher. Text that is emptied falls back to mode 1 after a delay. Key tones use a
 * ToneGenerator guarded by mToneGeneratorLock that exists only between onResume and onPause, and
 * the dial button or a tap on the text sends the space-free digits to the net-phone manager.
 */
package com.brinofen.rentarix.ui.base;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.utils.DensityUtil;
import com.brinofen.rentarix.utils.LogUtil;

/**
 * 数字键盘View
 *
 */
public class InputPadView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Tone duration passed to startTone in playTone; the relative volume below is given to the
     * ToneGenerator constructor in onResume.
     */
    private static final int TONE_LENGTH_MS = 150;
    private static final int TONE_RELATIVE_VOLUME = 80;
    /**
     * Every create, release and use of mToneGenerator takes this lock, so onPause cannot release
     * the generator between playTone's null check and startTone.
     */
    private Object mToneGeneratorLock = new Object();
    private LinearLayout mDialInputLayout;
    private TextView mPhoneNoneHint;
    private DigitsEditText mInputEdit;
    private static final int DIAL_TONE_STREAM_TYPE = AudioManager.STREAM_MUSIC;
    private ToneGenerator mToneGenerator;
    private static final int VIBRATE_NO_REPEAT = -1;
    private GestureDetector mDetector;
    private Vibrator mVibrator;
    private boolean mVibrateOn;
    /**
     * Filled from the int-array resource in initVibrationPattern and left null whenever vibration
     * ends up disabled.
     */
    private long[] mVibratePattern;
    private OnDialPadViewListener mListener;
    private OnDialPadViewSearchListener mSearchListener;
    /**
     * Mode set through setModel: 0 shows the input row with the search watcher attached, 1 hides
     * the row with the watcher removed.
     */
    private int model;
    private TextWatcher mTextWatcher;
    /**
     * Stays false until onResume reads the system setting, so playTone makes no sound before the
     * first onResume.
     */
    private boolean mDTMFToneEnabled;
    private static final long DELAY_MILLIS = 1000;
    /**
     * Set by onKeyDown once a hardware key has been held past the long-press timeout, so the
     * matching onKeyUp does not also enter the digit.
     */
    private boolean keyPressed;
    /**
     * Back button handler: toggles the pad 200 ms after the tap rather than immediately.
     */
    private final OnClickListener mDailKeybod = new OnClickListener() {

        @Override
        public void onClick(View v) {
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    switchDialPadVisibility();
                }
            }, 200);

        }
    };
    private final Handler mHandler = new Handler();
    /**
     * Posted by PhoneEditTextWatcher when the text becomes empty and removed when text reappears,
     * so the pad drops to mode 1 only if it stays empty for DELAY_MILLIS.
     */
    private final Runnable mSearchInputVisibility = new Runnable() {

        @Override
        public void run() {
            setModel(1);

        }
    };

    public InputPadView(Context context) {
        super(context);
        initInputPadView();
    }

    public InputPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInputPadView();
    }

    /**
     * The layout must be inflated into this view before setupKeypad, because every key is then
     * looked up by id.
     */
    private void initInputPadView() {
        Resources r = getResources();
        initVibrationPattern(r);
        mTextWatcher = new PhoneEditTextWatcher();
        inflate(getContext(), R.layout.dail_inputpad, this);
        setupKeypad();
    }

    /**
     * Digit, star, pound and delete keys all route to this view's onClick and onLongClick, which
     * tell them apart by view id.
     */
    private void setupKeypad() {
        // 数字按键
        View view = findViewById(R.id.zero);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        view = findViewById(R.id.one);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        view = findViewById(R.id.two);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        view = findViewById(R.id.three);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        view = findViewById(R.id.four);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        view = findViewById(R.id.five);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        view = findViewById(R.id.six);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        view = findViewById(R.id.seven);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        view = findViewById(R.id.eight);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        view = findViewById(R.id.nine);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);

        // 键盘特殊按键
        view = findViewById(R.id.star);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        view = findViewById(R.id.pound);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);

        // 删除
        view = findViewById(R.id.deleteButton);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        initViewResource();
    }

    private void initViewResource() {

        mDialInputLayout = (LinearLayout) findViewById(R.id.dialInput_layout);
        mPhoneNoneHint = (TextView) findViewById(R.id.dial_input_numer_TXT_hint);

        mInputEdit = (DigitsEditText) findViewById(R.id.dial_input_numer_TXT);
        // Padding values are converted through DensityUtil. The edit is unfocusable with no
        // cursor, so typed digits arrive as synthetic key events from keyPressed, filtered by
        // DialerKeyListener.
        mInputEdit.setPadding(DensityUtil.getMetricsDensity(getContext(), 12), 0, DensityUtil.getMetricsDensity(getContext(), 22), 0);
        mInputEdit.setKeyListener(DialerKeyListener.getInstance());
        mInputEdit.setCursorVisible(false);
        mInputEdit.setFocusable(false);
        mInputEdit.setOnClickListener(this);
        // The formatting watcher may insert separators as digits arrive; onClick strips spaces
        // again before dialing.
        mInputEdit.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        mInputEdit.setSingleLine();
        // Ellipsizing at the start keeps the most recently entered digits visible when the number
        // is wider than the field.
        mInputEdit.setEllipsize(TextUtils.TruncateAt.START);
        setFocusable(true);
        setFocusableInTouchMode(true);
        initDialpadAdditionalRsf();

    }

    private void initDialpadAdditionalRsf() {
        View view = findViewById(R.id.backButton);
        view.setOnClickListener(mDailKeybod);

        view = findViewById(R.id.dialButton);
        view.setOnClickListener(this);

        view = findViewById(R.id.deleteButton);
    }

    /**
     * Hides with push_down_out when visible and otherwise shows with push_up_in. The new
     * visibility is only applied when the animation ends.
     */
    public synchronized void switchDialPadVisibility() {
        if (getVisibility() == View.VISIBLE) {
            startSwitchDialPad(GONE, R.anim.push_down_out);
        } else {
            startSwitchDialPad(VISIBLE, R.anim.push_up_in);
        }
    }

    public synchronized void doSwitchDialPad(int visibility) {
        if (getVisibility() == View.VISIBLE) {
            startSwitchDialPad(GONE, R.anim.push_down_out);
        }
    }

    /**
     * The view keeps its old visibility until onAnimationEnd, so a pad being hidden stays on
     * screen for the whole exit animation.
     */
    public synchronized void startSwitchDialPad(final int visibility, int switchDownOut) {
        Animation animation = AnimationUtils.loadAnimation(getContext(), switchDownOut);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(visibility);
            }
        });
        startAnimation(animation);
    }

    public EditText getEditText() {
        return mInputEdit;
    }

    /**
     * Returns true only when not in mode 1 and the text is non-blank. In every other case it also
     * wipes the text; for example, three spaces are cleared and false is returned.
     */
    public boolean isDigitsEdit() {
        boolean isEdit = true;
        String phone = getEditText().getText().toString();
        if (model == 1 || TextUtils.isEmpty(phone) || TextUtils.isEmpty(phone.trim())) {
            getEditText().clearComposingText();
            getEditText().setText("");
            isEdit = false;
        }
        return isEdit;
    }

    /**
     * The text is cleared before setModel(1) detaches the watcher, so if the watcher was attached
     * the search listener still receives the empty text.
     */
    public void clearDigitsEdit() {
        getEditText().clearComposingText();
        getEditText().setText("");
        setModel(1);
    }

    public void setGestureDetector(GestureDetector detector) {
        this.mDetector = detector;
    }

    /**
     * When the supplied detector consumes an event, the event is turned into ACTION_CANCEL before
     * child views see it, so a key under a detected gesture does not complete a click.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mDetector != null && mDetector.onTouchEvent(event)) {
            event.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(event);
    }

    public void onResume() {
        // The setting defaults to 1 when absent, which counts as tones enabled.
        mDTMFToneEnabled = Settings.System.getInt(getContext().getContentResolver(),
                Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
        synchronized (mToneGeneratorLock) {
            // Created at most once per resume; a RuntimeException leaves it null, and playTone
            // then logs and skips the tone instead of failing.
            if (mToneGenerator == null) {
                try {
                    mToneGenerator = new ToneGenerator(DIAL_TONE_STREAM_TYPE, TONE_RELATIVE_VOLUME);
                } catch (RuntimeException e) {
                    LogUtil.d("Exception caught while creating local tone generator: " + e);
                    mToneGenerator = null;
                }
            }
        }
    }

    public void onPause() {
        // Release the tone generator.
        synchronized (mToneGeneratorLock) {
            if (mToneGenerator != null) {
                mToneGenerator.release();
                mToneGenerator = null;
            }
        }
    }

    /**
     * Mirrors onClick, except that zero enters plus and delete clears the whole text without a
     * tone. Returning true for these keys stops the normal click from also firing after the long
     * press.
     */
    @Override
    public boolean onLongClick(View view) {
        boolean handled = true;
        switch (view.getId()) {
            case R.id.zero:
                playTone(0);
                keyPressed(KeyEvent.KEYCODE_PLUS);
                break;
            case R.id.one:
                playTone(1);
                keyPressed(KeyEvent.KEYCODE_1);
                break;
            case R.id.two:
                playTone(2);
                keyPressed(KeyEvent.KEYCODE_2);
                break;
            case R.id.three:
                playTone(3);
                keyPressed(KeyEvent.KEYCODE_3);
                break;
            case R.id.four:
                playTone(4);
                keyPressed(KeyEvent.KEYCODE_4);
                break;
            case R.id.five:
                playTone(5);
                keyPressed(KeyEvent.KEYCODE_5);
                break;
            case R.id.six:
                playTone(6);
                keyPressed(KeyEvent.KEYCODE_6);
                break;
            case R.id.seven:
                playTone(7);
                keyPressed(KeyEvent.KEYCODE_7);
                break;
            case R.id.eight:
                playTone(8);
                keyPressed(KeyEvent.KEYCODE_8);
                break;
            case R.id.nine:
                playTone(9);
                keyPressed(KeyEvent.KEYCODE_9);
                break;
            case R.id.star:
                playTone(10);
                keyPressed(KeyEvent.KEYCODE_STAR);
                break;
            case R.id.pound:
                playTone(11);
                keyPressed(KeyEvent.KEYCODE_POUND);
                break;
            case R.id.deleteButton:
                // Any attached watchers see the empty text, so the search watcher (if present)
                // starts the delayed switch to mode 1.
                Editable digits = mInputEdit.getText();
                digits.clear();
                break;
            default:
                handled = false;
                break;
        }
        return handled;

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.zero:
                // ToneGenerator's DTMF tone codes 0 to 9 are the digit tones, 10 is star and 11 is
                // pound.
                playTone(0);
                keyPressed(KeyEvent.KEYCODE_0);
                break;
            case R.id.one:
                playTone(1);
                keyPressed(KeyEvent.KEYCODE_1);
                break;
            case R.id.two:
                playTone(2);
                keyPressed(KeyEvent.KEYCODE_2);
                break;
            case R.id.three:
                playTone(3);
                keyPressed(KeyEvent.KEYCODE_3);
                break;
            case R.id.four:
                playTone(4);
                keyPressed(KeyEvent.KEYCODE_4);
                break;
            case R.id.five:
                playTone(5);
                keyPressed(KeyEvent.KEYCODE_5);
                break;
            case R.id.six:
                playTone(6);
                keyPressed(KeyEvent.KEYCODE_6);
                break;
            case R.id.seven:
                playTone(7);
                keyPressed(KeyEvent.KEYCODE_7);
                break;
            case R.id.eight:
                playTone(8);
                keyPressed(KeyEvent.KEYCODE_8);
                break;
            case R.id.nine:
                playTone(9);
                keyPressed(KeyEvent.KEYCODE_9);
                break;
            case R.id.star:
                playTone(10);
                keyPressed(KeyEvent.KEYCODE_STAR);
                break;
            case R.id.pound:
                playTone(11);
                keyPressed(KeyEvent.KEYCODE_POUND);
                break;
            case R.id.deleteButton:
                playTone(15);
                keyPressed(KeyEvent.KEYCODE_DEL);
                break;
            // Tapping the number text dials exactly like the dial button.
            case R.id.dial_input_numer_TXT:
            case R.id.dialButton:
                EditText editText = getEditText();
                if (editText == null) {
                    return;
                }
                // Blank or whitespace-only input is ignored.
                if (editText.getText().toString().trim().length() == 0) {
                    return;
                }
                String phone = editText.getText().toString().trim();
                if (!TextUtils.isEmpty(phone)) {
                    // Only spaces are removed, so "123 456" becomes "123456"; any other characters
                    // are passed on unchanged.
                    phone = phone.replace(" ", "");
                }
                CCPAppManager.getNetPhoneManager(getContext()).doNetPhone(phone, true);
                break;
        }
    }

    /**
     * Any value other than 0 or 1 only records the mode. Each setModel(0) adds the watcher again,
     * which is why keyPressed checks the current mode before calling it.
     */
    public void setModel(int model) {
        this.model = model;
        switch (model) {
            case 1:
                mDialInputLayout.setVisibility(View.GONE);
                mInputEdit.removeTextChangedListener(mTextWatcher);
                break;
            case 0:
                mDialInputLayout.setVisibility(View.VISIBLE);
                mInputEdit.addTextChangedListener(mTextWatcher);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
            case KeyEvent.KEYCODE_DEL:
            case KeyEvent.KEYCODE_POUND:
            case KeyEvent.KEYCODE_STAR:
                keyPressed = false;
                // Measured from the event's original down time, so repeat key-downs of a held key
                // pass this check while a fresh press does not.
                if ((SystemClock.uptimeMillis() - event.getDownTime()) >= ViewConfiguration.getLongPressTimeout()) {
                    keyPressed = true;
                    keyPressedUnEdit(keyCode);
                }
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
            case KeyEvent.KEYCODE_DEL:
            case KeyEvent.KEYCODE_POUND:
            case KeyEvent.KEYCODE_STAR:
                handled = true;
                // A held key was already reported in onKeyDown, so only a short press reaches
                // keyPressed here.
                if (!keyPressed) {
                    keyPressed(keyCode);
                }
                break;
            default:
                handled = super.onKeyUp(keyCode, event);
                break;
        }

        return handled;
    }

    public void setDialPadViewCallback(OnDialPadViewListener l) {
        mListener = l;

    }

    public void setOnDialPadViewSearchListener(OnDialPadViewSearchListener l) {
        mSearchListener = l;
    }

    /**
     * The listener is told first, and the pad switches to mode 0 before the synthetic down/up
     * pair. That pair lets DialerKeyListener add the character, or delete one for KEYCODE_DEL.
     */
    private void keyPressed(int keyCode) {
        if (mListener != null) {
            mListener.onDialKey(keyCode);
        }
        if (model != 0) {
            setModel(0);
        }
        mInputEdit.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        mInputEdit.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private void keyPressedUnEdit(int keyCode) {
        if (mListener != null) {
            mListener.onDialKey(keyCode);
        }
    }

    /**
     * Returns silently when DTMF tones are off, the ringer is silent or vibrate, or no generator
     * exists.
     */
    void playTone(int tone) {
        if (!mDTMFToneEnabled) {
            return;
        }

        AudioManager audioManager =
                (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
                || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
            return;
        }

        synchronized (mToneGeneratorLock) {
            if (mToneGenerator == null) {
                LogUtil.d("playTone: mToneGenerator == null, tone: " + tone);
                return;
            }
            mToneGenerator.startTone(tone, TONE_LENGTH_MS);
        }
    }

    /**
     * Vibration is disabled if the enable flag is false, if either resource is missing, or if the
     * pattern is null. Otherwise each int entry is widened into mVibratePattern.
     */
    private void initVibrationPattern(Resources r) {
        int[] pattern = null;
        try {
            // Read the vibration control bool and the vibration pattern.
            mVibrateOn = r.getBoolean(R.bool.config_enable_dialer_key_vibration);
            pattern = r.getIntArray(R.array.config_virtualKeyVibePattern);
            if (pattern == null) {
                LogUtil.d("Vibrate pattern is null.");
                mVibrateOn = false;
            }
        } catch (Resources.NotFoundException nfe) {
            LogUtil.d("Vibrate control bool or pattern missing." + nfe);
            mVibrateOn = false;
        }
        // mVibrateOn can only be true here if pattern was read and is non-null, so pattern.length
        // is safe to use.
        if (mVibrateOn) {
            mVibratePattern = new long[pattern.length];
            for (int i = 0; i < pattern.length; i++) {
                mVibratePattern[i] = pattern[i];
            }
        }
    }

    public interface OnDialPadViewListener {
        public void onDialKey(int keyCode);
    }

    public interface OnDialPadViewSearchListener {

        public void onSearch(CharSequence s);
    }


    /**
     * Attached only while in mode 0. It forwards every text change to the search listener and
     * schedules or cancels the fall-back to mode 1.
     */
    public class PhoneEditTextWatcher implements TextWatcher {

        public PhoneEditTextWatcher() {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mSearchListener != null) {
                mSearchListener.onSearch(s);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Non-empty text cancels any pending switch, while empty text schedules it; for
            // example, deleting the last digit and typing again within 1000 ms keeps mode 0.
            if (s.length() > 0) {
                mPhoneNoneHint.setVisibility(View.INVISIBLE);
                removeCallbacks(mSearchInputVisibility);
            } else {
                mPhoneNoneHint.setVisibility(View.INVISIBLE);
                postDelayed(mSearchInputVisibility, DELAY_MILLIS);

            }
        }
    }
}
