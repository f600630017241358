/*
 * Builds and drives an AlertDialog that shows a message and, in horizontal style, a progress bar
 * with a bold percentage. Setters store options in fields, and show() calls createDialog() to
 * inflate the spinner or horizontal layout, marks the dialog as started and shows it. If asked,
 * show() also starts a Timer that raises the progress by itself. After start, changes to progress,
 * message and max post an empty message to mViewUpdateHandler, which rewrites the percentage and
 * message text. The cancel button and dismiss() both stop the timer, and the cancel button also
 * asks ThreadPoolManager to cancel the task named by currentTaskName.
 */
package com.brinofen.rentarix.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.core.pool.ThreadPoolManager;
import com.brinofen.rentarix.utils.LogUtil;

import java.text.NumberFormat;
import java.util.Timer;
import java.util.TimerTask;

public class ProgressDialog2 {

	private AlertDialog.Builder builder;
	private TextView dialogMessage;
	private Context context;
	private int id;
	private CharSequence title;
	private CharSequence message;
	public static final int STYLE_SPINNER = 0;
	public static final int STYLE_HORIZONTAL = 1;
	private CharSequence currentTaskName = "";
	private boolean cancelable = true;
	/** Progress value kept until the dialog has started */
	private int mProgressVal;
	/** Maximum progress for this dialog */
	private int mMax = 100;
	private ProgressBar syncProgressBar;
	private int mProgressStyle = 0;
	private LayoutInflater mLayoutInflater;
	private TextView percentCountview;
	private NumberFormat mProgressPercentFormat;
	private boolean mHasStarted;
	private CharSequence cancelButton;
	private Dialog dialog;
	private Timer timer;
	private static final int duration = 500;

	/**
	 * Created without an explicit Looper, so it binds to the thread that constructs the dialog;
	 * progress calls made on the timer thread become text updates on that thread.
	 */
	private Handler mViewUpdateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			// Update the percentage text
			if (mProgressStyle == STYLE_HORIZONTAL) {
				// Example: progress 37 of max 100 gives 0.37, which is formatted with no fraction
				// digits as 37%.
				int progress = syncProgressBar.getProgress();
				int max = syncProgressBar.getMax();
				double dProgress = (double) progress / (double) max;
				String format = mProgressPercentFormat.format(dProgress);
				SpannableString tmp = new SpannableString(format);
				tmp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
						tmp.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				percentCountview.setText(tmp);
			}
			dialogMessage.setText(message.toString());
		}
	};

	public ProgressDialog2(Context context) {
		this.context = context;
		this.builder = new AlertDialog.Builder(this.context);
		mLayoutInflater = LayoutInflater.from(context);
	}

	public void setCurrentTaskName(CharSequence currentTaskName) {
		this.currentTaskName = currentTaskName;
	}

	public void setIcon(int id) {
		this.id = R.drawable.icon_dialog_tip;
	}

	public void setTitle(CharSequence title) {
		this.title = title;
	}

	public void setMessage(CharSequence message) {
		this.message = message;
		// Before show() only the field changes, and createDialog() later puts it into the view.
		if (mHasStarted) {
			onProgressChanged();
		}
	}

	/**
	 * Set the style for this dialog
	 * 
	 * @param style
	 *            Valid values are {@link #STYLE_SPINNER} and
	 *            {@link #STYLE_HORIZONTAL}.
	 */
	public void setProgressStyle(int style) {
		mProgressStyle = style;
	}

	public void setCancelButton(CharSequence cancelButton) {
		this.cancelButton = cancelButton;
	}

	public void setProgress(int value) {
		// After start, timerProgress is raised to at least the reported value so that automatic
		// increments continue from it; the lock keeps that check and the bar update together with
		// the timer thread's own calls.
		if (mHasStarted) {
			synchronized (this) {
				if (value > timerProgress)
					timerProgress = value;
				syncProgressBar.setProgress(value);
			}
			onProgressChanged();
		} else {
			// Before start the value is only kept, and getProgress() returns it until the bar
			// exists.
			mProgressVal = value;
		}
		LogUtil.d("Dialog Progress Value:" + value);
	}

	/**
	 * Gets the current progress.
	 * 
	 * @return the current progress, a value between 0 and {@link #getMax()}
	 */
	public int getProgress() {
		return syncProgressBar != null ? syncProgressBar.getProgress()
				: mProgressVal;
	}

	/**
	 * Return the upper range of this progress dialog. i.e., the maximum value
	 * of the range.
	 * 
	 * @return the maximum value
	 */
	public int getMax() {
		return syncProgressBar != null ? syncProgressBar.getMax() : mMax;
	}

	/**
	 * Sets the maximum allowed progress value.
	 * 
	 * @param max
	 */
	public void setMax(int max) {
		// Once the bar exists the max goes straight to it and the percentage is refreshed; before
		// that only mMax is kept for getMax().
		if (syncProgressBar != null) {
			syncProgressBar.setMax(max);
			onProgressChanged();
		} else {
			mMax = max;
		}
	}

	private void startTimer() {
		// Only the horizontal style auto-increments, since the spinner layout has no bar.
		if (mProgressStyle == STYLE_HORIZONTAL) {
			if(timer == null){
				timer = new Timer();
			}
			// The first tick runs after 200 ms. Each tick sets the progress to timerProgress,
			// increments it, then sleeps 500 ms times a factor that grows by one each tick. Timer
			// runs its tasks on a single thread, so the sleep pushes back the next tick and the
			// gaps grow to about 500, 1000 and 1500 ms, which slows the bar over time.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					setProgress(timerProgress++);
					try {
						Thread.sleep(getSleepTime());
					} catch (InterruptedException e) {
					}
				}
			}, 200, duration);
		}
	}
	
	private void stopTimer(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		// Resetting both counters makes the next auto-increment start at 1 with the shortest gap.
		timerProgress = 1;
		var = 1;
	}
	
	private int timerProgress = 1;
	private int var = 1;
	private int getSleepTime(){
		return duration * var++;
	}

	public void setCancelable(boolean flag) {
		this.cancelable = flag;
	}

	public void show(boolean autoincrement) {
		createDialog();
		if (dialog != null) {
			// mHasStarted is set only when a dialog was created and before it is shown, so updates
			// from then on refresh the views.
			mHasStarted = true;
			dialog.show();
		}
		if(autoincrement){
			startTimer();
		}
	}

	protected final CharSequence getStringValue(int ResId) {
		return this.context.getResources().getText(ResId);
	}

	private void createDialog() {
		// The builder comes from the constructor and is kept, so the icon, button, view and title
		// set on it carry into each dialog it creates.
		if (this.builder != null) {
			if (this.id != 0) {
				builder.setIcon(this.id);
			} else {
				builder.setIcon(R.drawable.icon_dialog_tip);
			}
			if (cancelButton != null) {
				builder.setNegativeButton(cancelButton.toString(),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Dismisses the dialog, then stops the timer and cancels the
								// background task; currentTaskName is cast to String for that
								// lookup.
								ProgressDialog2.this.dialog.dismiss();
								stopTimer();
								// 取消异步后台线程请求
								ThreadPoolManager.getInstance().cancelTask(
										(String) currentTaskName);
							}
						});
			}

			// STYLE_SPINNER inflates only a message view. Every other style gets the horizontal
			// layout with its bar, percentage and description, plus a percent formatter.
			if (mProgressStyle == STYLE_SPINNER) {
				View view = mLayoutInflater.inflate(R.layout.dialog_spinner,
						null);
				dialogMessage = (TextView) view.findViewById(R.id.message);
				builder.setView(view);
			} else {
				View view = mLayoutInflater.inflate(R.layout.dialog_horizontal,
						null);
				percentCountview = (TextView) view
						.findViewById(R.id.percent_count);
				syncProgressBar = (ProgressBar) view
						.findViewById(R.id.sync_progressBar);
				dialogMessage = (TextView) view
						.findViewById(R.id.sync_progressbar_desc);
				builder.setView(view);

				mProgressPercentFormat = NumberFormat.getPercentInstance();
				mProgressPercentFormat.setMaximumFractionDigits(0);

			}
			dialogMessage.setText(message);
			if (title != null) {
				builder.setTitle(title.toString());
			} else {
				// Without a title, the progress_title resource is used.
				builder.setTitle(getStringValue(R.string.progress_title)
						.toString());
			}
			this.dialog = builder.create();
		}
		// Applied after creation, so the flag from setCancelable() decides whether the dialog can
		// be cancelled with the back key.
		dialog.setCancelable(this.cancelable);
	}

	private void onProgressChanged() {
		mViewUpdateHandler.sendEmptyMessage(0);
	}

	public void dismiss() {
		// Clearing mHasStarted first makes later setMessage and setProgress calls store their
		// values instead of posting view updates.
		mHasStarted = false;
		dialog.dismiss();
		stopTimer();
	}

}
