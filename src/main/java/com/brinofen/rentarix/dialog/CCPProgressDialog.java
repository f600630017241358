/*
 * A progress dialog whose content is one of three inflated layouts, chosen by a style constant in
 * the constructor. The static factories map the style to a theme, build the dialog, set its
 * message, cancel flag and cancel listener, and always turn off cancel-on-touch-outside. The
 * two-argument showCCPProgressDialog overload only creates the dialog and leaves show() to the
 * caller. The window is full width, and it is dimmed for every style except STYLE_PROGRESS_BG.
 */
package com.brinofen.rentarix.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinofen.rentarix.R;

/**
 * CCP 进度对话框
 *
 */
public class CCPProgressDialog extends CCPSafeProgressDialog {

	
	/**
	 * Looked up in whichever layout the style selected; setMessage checks it for null.
	 */
	private TextView mProgressMessager;

	/** 进度条View */
	private ProgressBar mProgressBar;
	
	/**  style模式  */
	public static final int STYLE_DIALOG = 0x00;	
	public static final int STYLE_BAR = 0x01;
	public static final int STYLE_PROGRESS_BG = 0x02;
	
	/** style 类型 */
	private int mProgressStyle;
	
	private View mDialogView;
	
	public CCPProgressDialog(Context context, int theme,int style) {
		super(context, theme);
	    mProgressStyle=style;
	    int resId;
        // Any unrecognised style falls back to the STYLE_DIALOG layout.
        switch (style) {
        case STYLE_DIALOG:
            resId = R.layout.ccp_progress_dialog;
            break;
            
        case STYLE_BAR:
        	resId = R.layout.ccp_progress_bar;
            break;
            
        case STYLE_PROGRESS_BG:
        	resId = R.layout.ccp_progress_dialog_with_bg;
            break;
        default:
            resId = R.layout.ccp_progress_dialog;
            break;
        }
	    
        mDialogView = View.inflate(context, resId, null);
	
		mProgressBar = (ProgressBar) mDialogView.findViewById(R.id.ccp_progress_dialog_icon);
		mProgressMessager = (TextView) mDialogView.findViewById(R.id.ccp_progress_dialog_msg);
		
		// The factories later override this with false.
		setCanceledOnTouchOutside(true);
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		 setContentView(mDialogView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));     
	     WindowManager.LayoutParams mLayoutParams = getWindow().getAttributes();   
	     mLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;     //宽度填满屏幕
	     mLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT; 
	     // Dims what is behind by 0.65 for STYLE_DIALOG and STYLE_BAR; STYLE_PROGRESS_BG gets no
	     // added dim.
	     if(mProgressStyle != STYLE_PROGRESS_BG){
	    	 getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);   
	    	 mLayoutParams.dimAmount = 0.65f;  
	     }
         this.onWindowAttributesChanged(mLayoutParams);   

	}
	
	/**
	 * 创建进度dialog
	 * 
	 * @param context
	 * @param message
	 * @param cancelable
	 * @return
	 */
	public static CCPProgressDialog createCCPProgressDialog(final Context context,
			CharSequence message, boolean cancelable, int style, DialogInterface.OnCancelListener cancelListener) {

		// STYLE_DIALOG and unknown styles use ccptipsdialog; the bar and background styles share
		// ccpalertdialog.
		int theme_id = R.style.ccptipsdialog;
		switch (style) {
        case STYLE_DIALOG:
        	theme_id = R.style.ccptipsdialog;
            break;
            
        case STYLE_BAR:
        case STYLE_PROGRESS_BG:
        	theme_id = R.style.ccpalertdialog;
            break;    
        default:
        	theme_id = R.style.ccptipsdialog;
            break;
        }

		CCPProgressDialog mCCPDialog = new CCPProgressDialog(context, theme_id,style);
		mCCPDialog.setMessage(message);
		// setCancelable also sets touch-outside to the same flag, so the next step must follow it
		// to force outside taps off; a cancelable dialog can then only be cancelled by the back
		// key.
		mCCPDialog.setCancelable(cancelable);
		mCCPDialog.setOnCancelListener(cancelListener);
		mCCPDialog.setCanceledOnTouchOutside(false);
		return mCCPDialog;
	}

	/**
	 * 显示进度dialog
	 * 
	 * @param context
	 * @param message
	 * @param cancelable
	 * @param cancelListener
	 * @return
	 */
	public static CCPProgressDialog showCCPProgressDialog(final Context context,
			CharSequence message, boolean cancelable, int style, DialogInterface.OnCancelListener cancelListener) {
		
		CCPProgressDialog mCCPDialog = createCCPProgressDialog(context, message, cancelable, style,cancelListener);
		mCCPDialog.show();
		return mCCPDialog;
	}

	/**
	 * 创建默认样式的进度dialog(不自动显示)
	 * 
	 * @param context
	 * @param message
	 * @return
	 */
	public static CCPProgressDialog showCCPProgressDialog(final Context context,
			CharSequence message) {
		
		// Not cancelable, with no cancel listener, and not shown.
		CCPProgressDialog mCCPDialog = createCCPProgressDialog(context, message, false, STYLE_DIALOG, null);
		return mCCPDialog;
	}

	/**
	 * 隐藏进度条
	 */
	public final void hideProgressBar() {
		// Leaves the message visible while hiding only the spinner.
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * 是否可取消对话框
	 */
	@Override
	public final void setCancelable(boolean cancelable) {
		// Ties touch-outside cancelling to the cancel flag.
		super.setCancelable(cancelable);
		setCanceledOnTouchOutside(cancelable);
	}

	/**
	 * 设置进度消息
	 */
	@Override
	public final void setMessage(CharSequence message) {
		if (mProgressMessager != null) {
			mProgressMessager.setText(message);
		}
	}
}
