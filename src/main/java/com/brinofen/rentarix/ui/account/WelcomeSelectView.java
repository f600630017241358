/*
 * Builds the first-run welcome screen by inflating its layout into this view and linking the login
 * text and hint to LoginUI and the register button to RegByMobileRegUI. Construction also writes
 * the server address file through init. Once the host calls onInitialized, the source logo slides
 * toward the screen position of the destination logo. When that animation ends, the source logo is
 * hidden and the destination logo, icon row and registration row are shown. onPause and onResume
 * do nothing.
 */
package com.brinofen.rentarix.ui.account;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.rentarix.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WelcomeSelectView extends WelcomeView {
    private Context mContext;
    private TextView mLoginTv;
    private TextView mLoginHint;
    private Button mRegisterBtn;

    private ImageView mAppnameIv;
    private ImageView mLogoIvSource;
    private ImageView mLogoIvDest;
    private LinearLayout mIconLayout;
    private LinearLayout mRegLayout;
    private TextView mHint1;
    private TextView mHint2;

    private TextView mLanguageTv;

    public WelcomeSelectView(final Context context) {
        super(context);
        initWelcomeSelectView(context);
    }

    public WelcomeSelectView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        initWelcomeSelectView(context);
    }



    private void initWelcomeSelectView(Context context) {
        mContext=context;
        // Passing this as root attaches the layout as children of this view and returns this view,
        // so the lookups below search the inflated tree.
        View parent = LayoutInflater.from(mContext).inflate(R.layout.welcome_select_ui, this);
        mLoginTv = (TextView) parent.findViewById(R.id.welcome_login_tv);
        mLoginHint = (TextView) parent.findViewById(R.id.welcome_login_hint);
        mRegisterBtn = (Button) parent.findViewById(R.id.select_register_btn);

        mAppnameIv = (ImageView) parent.findViewById(R.id.welcome_app_name_iv);
        mLogoIvSource = (ImageView) parent.findViewById(R.id.welcome_logo_iv_source);
        mLogoIvDest = (ImageView) parent.findViewById(R.id.welcome_logo_iv_dest);
        mIconLayout = (LinearLayout) parent.findViewById(R.id.welcome_icon_ll);
        mRegLayout = (LinearLayout) parent.findViewById(R.id.welcome_reg_ll);
        mHint1 = (TextView) parent.findViewById(R.id.welcome_hint1);
        mHint2 = (TextView) parent.findViewById(R.id.welcome_hint2);

        mLanguageTv = (TextView) parent.findViewById(R.id.welcome_language_tv);
        // Clears the language label; TextView shows null text as empty.
        mLanguageTv.setText(null);

        mLoginTv.setOnClickListener(mClickListener);
        mLoginHint.setOnClickListener(mClickListener);

        mRegisterBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the registration screen with login_type 0.
                Intent intent = new Intent(mContext, RegByMobileRegUI.class);
                intent.putExtra("login_type", 0);
                mContext.startActivity(intent);
            }
        });
        init();
    }

    // Writes the server URL into voipClient.ini in the app's private files.
    private void init() {

        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces any earlier content, so each constructed view rewrites the
            // file with the current http_url string, encoded in the platform default charset.
            fos = getContext().openFileOutput("voipClient.ini", Context.MODE_PRIVATE);
            fos.write(getResources().getString(R.string.http_url).getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * initWelcomeSelectView attaches it to the login text and hint.
     */
    private final OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final Intent intent = new Intent(mContext, LoginUI.class);
            mContext.startActivity(intent);
        }
    };


    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onInitialized() {
        // Posting defers the measurement until after layout, when getLocationOnScreen reports the
        // logos' real positions rather than zeros.
        mIconLayout.post(new Runnable() {
            @Override
            public void run() {
                int[] loc1 = new int[2];
                mLogoIvDest.getLocationOnScreen(loc1);
                int[] loc2 = new int[2];
                mLogoIvSource.getLocationOnScreen(loc2);

                // Vertical distance from the source logo to the destination logo; with the
                // destination at y 300 and the source at y 900, startY is -600 and the logo moves
                // up 600 px.
                final float startY = (float) loc1[1] - loc2[1];
                final ImageView destLogo = mLogoIvSource;

                // A TranslateAnimation shifts only where the view is drawn, not its layout bounds,
                // which is why the end handler sets the bounds itself.
                TranslateAnimation trans = new TranslateAnimation(0, 0, 0, startY);
                trans.setInterpolator(new AccelerateDecelerateInterpolator());
                // Runs for 1700 ms with ease-in-out timing and no start delay.
                trans.setDuration(1700);
                trans.setStartOffset(0);

                trans.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Keeps the logo's left, width and height and offsets its top by startY
                        // before those bounds are applied with layout.
                        int left = destLogo.getLeft();
                        int top = destLogo.getTop() - (int)startY;
                        int width = destLogo.getWidth();
                        int height = destLogo.getHeight();

                        // Removing the animation drops the drawn translation so the view is drawn
                        // at its layout bounds again.
                        destLogo.clearAnimation();
                        destLogo.layout(left, top, left + width, top + height);
                        mLogoIvSource.setVisibility(View.GONE);
                        mIconLayout.setVisibility(View.VISIBLE);
                        mLogoIvDest.setVisibility(View.VISIBLE);
                        mRegLayout.setVisibility(View.VISIBLE);
                    }

                });

                destLogo.startAnimation(trans);
            }
        });
    }

}
