/*
 * Runs a full-screen, portrait-locked walkthrough of feature pages in a gallery with a page
 * indicator. Selecting a page moves the indicator, and on the last page the skip button gives way
 * to a start button. Tapping a page advances to the next one. Either button calls onDone, which
 * opens the launcher screen and finishes this one. onStart and onStop report the activity to the
 * NBS state monitor.
 */
package com.brinofen.rentarix.ui.plugin.whatsnew;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.ui.LauncherUI;
import com.brinofen.rentarix.ui.base.CCPGallery;
import com.brinofen.rentarix.ui.base.CCPPageControlView;
import com.brinofen.rentarix.ui.tools.PageControlAdapter;
import com.brinofen.rentarix.utils.LogUtil;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * @Description UI-app新功能说明
 */
@NBSInstrumented
public class WhatsNewUI extends Activity {
    public static final String TAG = LogUtil.getLogUtilsTag(WhatsNewUI.class);
    public static final String EXTRA_NEW_USER = "new_user";
    private Button guidance_skip;
    private Button start_to_experience;
    private CCPGallery mGallery;
    private CCPPageControlView mControlView;
    private PageControlAdapter mControlAdapter;
    public View mRootView;
    public boolean mNewUser;
    private DisplayMetrics mDisplayMetrics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView below, because window features can only be requested
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The flag is only logged; nothing else here branches on it.
        mNewUser = getIntent().getBooleanExtra(EXTRA_NEW_USER, false);
        if (mNewUser) {
            LogUtil.d(TAG, "find a new user");
        } else {
            LogUtil.d(TAG, "find an old user");
        }

        setContentView(R.layout.whats_news);
        mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        mGallery = (CCPGallery) findViewById(R.id.what_news_gallery);
        mControlView = (CCPPageControlView) findViewById(R.id.what_news_page_control);
        guidance_skip = (Button) findViewById(R.id.guidance_skip_btn);
        start_to_experience = (Button) findViewById(R.id.start_to_experience_btn);

        mControlAdapter = new PageControlAdapter(this);
        mGallery.setAdapter(mControlAdapter);
        mGallery.setFadingEdgeLength(0);
        // A spacing of -1 pixel lets neighbouring pages touch with no visible gap between them.
        mGallery.setSpacing(-1);
        // Sizes the indicator to the adapter's page count and marks the first page, matching the
        // gallery's starting position.
        mControlView.focusPageControlIndex(mControlAdapter.getCount(), 0);
        mGallery.setFocusable(true);
        mGallery.setFocusableInTouchMode(true);
        mGallery.setOnItemClickListener(mItemClickListener);
        mGallery.setOnItemSelectedListener(mItemSelectedListener);
        guidance_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDone();
            }
        });
    }

    private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Simulates a right d-pad press so that a tap scrolls the gallery on to the next page.
            mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
            LogUtil.d(TAG, "onItemClick");
        }
    };
    private final AdapterView.OnItemSelectedListener mItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            mControlView.setSelectIndex(position);
            // With four pages, selecting position 3 shows the start button and hides skip, while
            // positions 0 to 2 restore skip. The start listener is reattached on every visit to
            // the last page, replacing the previous one.
            if (position == (mControlAdapter.getCount() - 1)) {
                // Clears the window flag that lets the screen lock while it is kept on.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
                guidance_skip.setVisibility(View.GONE);
                start_to_experience.setVisibility(View.VISIBLE);
                start_to_experience.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onDone();
                    }
                });

            } else {
                guidance_skip.setVisibility(View.VISIBLE);
                start_to_experience.setVisibility(View.GONE);
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    public void onDone() {
        // Posted to the UI thread so callers on other threads can also end the walkthrough. The
        // launcher is started before this activity finishes.
        runOnUiThread(new Runnable() {
            public void run() {
                Intent launchUI = new Intent(WhatsNewUI.this, LauncherUI.class);
                startActivity(launchUI);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with activityStopped in onStop, so the monitor sees each start matched by a stop.
        NBSApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        NBSApplicationStateMonitor.getInstance().activityStopped();
    }
}
