/*
 * Shows one chat file attachment, identified by a message id passed in the intent, and lets the
 * user download, re-download or open it. bindView finds the views and calls init, which reads the
 * intent extras, sets the bottom button from the attachment state and registers this activity as
 * the progress listener. Progress callbacks update the bar and a "downloaded / total" label on the
 * UI thread. Completion callbacks go through mHandler to switch the button to open or re-download.
 * onDestroy removes the listener registered in init.
 */
package com.brinofen.rentarix.ui.im;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.base.AbstractActivity;
import com.brinofen.rentarix.consult.util.file_transfered.ProgressListener;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.ui.im.utils.IMAttachMentManager;
import com.brinofen.rentarix.ui.im.utils.RetransmissionUtil;

/**
 * Receives download progress and results from IMAttachMentManager through ProgressListener, for
 * the mMsgId registered in init.
 */
public class FilePreviewActivity extends AbstractActivity implements ProgressListener{

	/**
	 * 文件名
	 */
	public static final String FILE_NAME = "im_attachment_file_name";
	/**
	 * 文件的msgId
	 */
	public static final String MSG_ID = "im_attachment_msg_id";
	/**
	 * 文件大小
	 */
	public static final String FILE_SIZE = "im_attachment_file_size";
	/**
	 * 文件存放路径
	 */
	public static final String FILE_PATH = "im_attachment_file_path";
	/**
	 * 文件大小
	 */
	private String mFileSize;
	
	/**
	 * ProgressBar 用于显示文件的下载进度
	 */
	private ProgressBar mProgressBar;
	/**
	 * 文件状态的图标，根据不同的文件状态需要不同的的文件图标来显示
	 * 分别为：文件下载按钮、下载中按钮、重新下载按钮、文件打开按钮
	 */
	private int mIvFileDown = R.drawable.file_down,
				mIvFileDowning = R.drawable.file_downloading,
				mIvFileRedown = R.drawable.file_redown,
				mIvFileOpen = R.drawable.file_open;
	/**
	 * 文件的本地存储路径
	 */
	private String mFilePath;
	/**
	 * 文件名称
	 */
	private String mFileName;
	/**
	 * 显示文件大小的TextView控件
	 */
	private TextView mTvFileSize;
	/**
	 * 位于菜单头部，用于放置文件重传按钮
	 */
	private ImageView mIvRetrans;
	/**
	 * 文件的msgId
	 */
	private String mMsgId;
	/**
	 * 文件名称TextView
	 */
	private TextView mTvFileName;
	/**
	 * 文件状态
	 */
	private int mFileState = -1;
	/**
	 * 文件操作的打开按钮，根据不同的文件状态显示不同的文件状态图标，此处需要获取ImageView
	 */
	private ImageView mIvBottom;
	/**
	 * Adds a single item with id 1 whose action view is the retransmit button, always shown in the
	 * action bar.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean isCreated = true;

		View rightView = getRightView();
		if (rightView == null) {
			isCreated = super.onCreateOptionsMenu(menu);
		} else {
			MenuItem item = menu.add(0, 1, 0, "");
			
			MenuItemCompat.setActionView(item, rightView);
			MenuItemCompat.setShowAsAction(item,
					MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return isCreated;
	}
	
	/**
	 * Inflates the bar layout without a parent and keeps its ImageView in mIvRetrans; a tap calls
	 * onBarClick.
	 */
	private View getRightView() {
		View root = LayoutInflater.from(this).inflate(R.layout.bar_imageview,
				null);
		mIvRetrans = (ImageView) root.findViewById(R.id.iv);

		mIvRetrans.setBackgroundResource(R.drawable.msg_retransfer);

		mIvRetrans.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBarClick();
			}
		});

		return root;
	}
	
	
	/**
	 * Hands the current message id to RetransmissionUtil to start its choice flow from this
	 * activity.
	 */
	private void onBarClick() {
		RetransmissionUtil.getInstance().startChoice(FilePreviewActivity.this, mMsgId, null);
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.layout_file_preview;
	}

	@Override
	protected void bindView() {
		// The view lookups must come before init, because init writes to every one of these views.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		setActionbar(R.string.file_preview_title, true, false);
		mTvFileName = find(R.id.tv_file_name);
		mTvFileSize = find(R.id.tv_file_size);
		mProgressBar = find(R.id.progress);
		mIvBottom = find(R.id.iv_bottom);
		mIvBottom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBottomClick();
			}
		});
		init();
	}
	
	/**
	 * Reads the state again at tap time instead of using the value cached by init. States 0 and 2
	 * disable the button, show the downloading icon and start a download. States 1, 4 and 5 open
	 * the file at mFilePath. Any other state does nothing.
	 */
	private void onBottomClick() {
		mFileState = IMAttachMentManager.getInstance().obtainAttachState(mMsgId);
		
		switch (mFileState) {
		case 0:
		case 2:
			mIvBottom.setEnabled(false);
			mIvBottom.setBackgroundResource(mIvFileDowning);
			IMAttachMentManager.getInstance().downloadAttachment(mMsgId);
			break;
		case 5:
		case 4:
		case 1:
			CCPAppManager.doViewFilePrevieIntent(this, mFilePath);
			break;
		default:
			break;
		}
	}
	
	private void init() {
		mFileName = getParams(FILE_NAME);
		mFileSize = getParams(FILE_SIZE);
		mMsgId = getParams(MSG_ID);
		mFilePath = getParams(FILE_PATH);
		mTvFileName.setText(mFileName);
		mTvFileSize.setText(IMAttachMentManager.getInstance().getFileSize(mFileSize));
		mFileState = IMAttachMentManager.getInstance().obtainAttachState(mMsgId);
		// Disabled first, so state 3 and unknown states leave the button unusable; only the 0, 1,
		// 2, 4 and 5 branches enable it.
		mIvBottom.setEnabled(false);
		switch (mFileState) {
		case 0:
			mProgressBar.setProgress(0);
			mIvBottom.setBackgroundResource(mIvFileDown);
			mIvBottom.setEnabled(true);
			break;
		case 1:
		case 4:
		case 5:
			setCanOpen(true);
			break;
		case 2:
			setCanOpen(false);
			break;
		case 3:
			mIvBottom.setEnabled(false);
			mIvBottom.setBackgroundResource(mIvFileDowning);
			break;
		default:
			break;
		}
		// Registration makes transferred and onRespone fire for this message. onDestroy undoes it.
		IMAttachMentManager.getInstance().registProgresser(mMsgId, this);
	}

	/**
	 * Message codes passed from onRespone to mHandler.
	 */
	private final int ON_DOWN_SUCCESS = 1;
	private final int ON_DOWN_FAILED = 2;
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and can
	 * touch views.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case ON_DOWN_SUCCESS:
				setCanOpen(true);
				// Puts back the plain total size, replacing the progress text written by
				// transferred.
				mTvFileSize.setText(IMAttachMentManager.getInstance().getFileSize(mFileSize));
				break;
			case ON_DOWN_FAILED:
				setCanOpen(false);
				break;
			}
		}
	};
	
	@Override
	public void transferred(final long percent) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The percent is narrowed to int for the bar and for getRealDownLen.
				int per = Long.valueOf(percent).intValue();
				mProgressBar.setProgress(per);
				String fmt = getString(R.string.file_preview_download);
				mTvFileSize.setText(String.format(fmt, getRealDownLen(per),IMAttachMentManager.getInstance().getFileSize(mFileSize)));
			}
		});
	}

	@Override
	public void onRespone(boolean isSuccess, String fileName, Exception e) {
		if (isSuccess){
			mHandler.sendEmptyMessage(ON_DOWN_SUCCESS);
		}
		else {
			mHandler.sendEmptyMessage(ON_DOWN_FAILED);
		}
	}
	
	/**
	 * Both branches leave the button enabled. Only success hides the progress bar. Failure shows
	 * the re-download icon, and a later tap starts the download again through onBottomClick.
	 */
	private void setCanOpen(boolean isCanOpen){
		if (isCanOpen) {
			mProgressBar.setVisibility(View.GONE);
			mIvBottom.setBackgroundResource(mIvFileOpen);
			mIvBottom.setEnabled(true);
		}
		else {
			mIvBottom.setBackgroundResource(mIvFileRedown);
			mIvBottom.setEnabled(true);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the activity. Every item, handled or not, returns true.
		switch (item.getItemId()) {
		case android.R.id.home: {
			finish();
		}
			break;

		default:
			return true;
		}
		return true;
	}

	/**
	 * Unchecked cast to the caller's expected type; a wrong type fails with ClassCastException at
	 * the assignment.
	 */
	@SuppressWarnings("unchecked")
	private <W> W find(int id) {
		return (W) findViewById(id);
	}

	private String getParams(String key) {
		return getIntent().getStringExtra(key);
	}

	/**
	 * mFileSize must hold a decimal whole number, or parseLong throws. Example: size "2048" at 50%
	 * gives 50 * 2048 / 100 = 1024, which is then formatted by getFileSize.
	 */
	private String getRealDownLen(int per) {
		long real = Long.parseLong(mFileSize);
		long downlen = per * real / 100;
		return IMAttachMentManager.getInstance().getFileSize(downlen);
	}
	
	@Override
	protected void onDestroy() {
		IMAttachMentManager.getInstance().unregistable(mMsgId);
		super.onDestroy();
	}
	
}
