/*
 * Shows the attachments of a medical record one at a time, as a photo, an audio recording or a
 * video, and lets the user swipe between them, delete one, or retry a failed upload. init reads
 * the record and the starting index from the intent, then showAttactment picks a layout by media
 * type and loads the file from its local path, from a cached copy under PATH, or by downloading
 * it. Finished downloads, showing and hiding the progress dialog, and the redisplay after a delete
 * all go through mHandler: message codes 0 to 2 are the media kinds, 10 and 11 the dialog, and 12
 * a refresh. position, dirPath and url are shared state: showAttactment sets them, and the handler
 * and deleteFile read them later.
 */
package com.brinofen.rentarix.consult.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.base.AbstractActivity;
import com.brinofen.rentarix.consult.bean.AttachMent;
import com.brinofen.rentarix.consult.bean.MedicalRecord;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.cache.CacheFactory;
import com.brinofen.rentarix.consult.cache.IFileCache;
import com.brinofen.rentarix.consult.cache.MemoryCache;
import com.brinofen.rentarix.consult.cb.HttpResponse;
import com.brinofen.rentarix.consult.http.HttpsConnect;
import com.brinofen.rentarix.consult.plugin.record_clamp.MediaType;
import com.brinofen.rentarix.consult.util.ImageUtil;
import com.brinofen.rentarix.consult.util.file_transfered.ParamsUpload;
import com.brinofen.rentarix.consult.util.file_transfered.ProgressListener;
import com.brinofen.rentarix.consult.util.file_transfered.TransferUtil;
import com.brinofen.rentarix.consult.view.ChronometerView;
import com.brinofen.rentarix.consult.view.CustomProgressDialog;
import com.brinofen.rentarix.core.io.FileAccessor;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Touch input goes to a GestureDetector, and only horizontal flings act on it; server replies come
 * back through the HttpResponse callbacks.
 */
@SuppressLint("NewApi")
public class ReadAttachmentActivity extends AbstractActivity implements
		View.OnClickListener, HttpResponse, GestureDetector.OnGestureListener {
	private FrameLayout fl_video;
	private FrameLayout fl_record;
	private FrameLayout fl_photo;
	private VideoView mVideoView;
	private ImageView iv_photo;
	private ImageView iv_start;
	private ImageView iv_pause;
	private ImageView iv_rubbish;
	private TextView progress;
	private TextView reupload;
	private ImageView video_fail;
	private ImageView photo_fail;
	private ImageView record_fail;
	private ChronometerView tv_duration;
	private ImageView video_photo;
	private ImageView video_iv_start;
	private ImageView video_iv_pause;
	private ImageButton back;
	private MediaPlayer mMediaPlayer;
	private GestureDetector mGestureDetector;
	/**
	 * One request object is reused for both delete calls, so onError can read back which address
	 * was last sent.
	 */
	private SCRequest request;
	public static final String PATH = FileAccessor.ATTACH_IMAGE;
	String TAG = "ReadAttachmentActivity";
	private List<AttachMent> listAttachment = null;
	private MedicalRecord mMedicalRecord;
	/**
	 * Index into listAttachment of the attachment on screen; swipes change it by one, and a delete
	 * adjusts it so it stays in range.
	 */
	private int position;
	/**
	 * Folder of the cached copy of the current attachment, PATH + documentId + "/" + fileId + "/",
	 * set by showAttactment.
	 */
	private String dirPath = "";
	/**
	 * File name of the current attachment, taken from the last segment of its download URL;
	 * dirPath + url is where the handler and deleteFile look for the file.
	 */
	private String url = "";
	private String downUrl = "";
	private String sickphone;
	private String doctorphone;
	private String thumbnail_url = "";
	private String localUrl;
	/**
	 * Fling thresholds: the finger must travel more than 100 pixels along X, and the X velocity
	 * from GestureDetector, in pixels per second, must be above 200.
	 */
	private int distance = 100;
	private int velocity = 200;
	private AttachMent mmmAttachMent;
	private CustomProgressDialog customProgressDialog = null;
	/**
	 * Used as the parameter name that carries the file ID in the delete requests.
	 */
	private static String detailId = "detailId";
	private static String sickPhone = "phone";
	private static String doctorPhone = "doctorPhone";
	private static String file = "file";
	private static String fileImg = "fileImg";

	@Override
	protected int getLayoutID() {
		return R.layout.read_attachment_activity;
	}

	@Override
	protected void bindView() {
		// The custom title bar must be inflated before init, because init calls showAttactment,
		// which writes the "n/total" text into the progress view that this bar holds.
		View view = getCustomTitleBar();
		setCustomeActionbar(Gravity.CENTER_VERTICAL, view);
		init();
	}

	protected void init() {
		mGestureDetector = new GestureDetector(this);
		fl_video = (FrameLayout) findViewById(R.id.fl_video);
		fl_record = (FrameLayout) findViewById(R.id.fl_record);
		fl_photo = (FrameLayout) findViewById(R.id.fl_photo);
		mVideoView = (VideoView) findViewById(R.id.videoview);
		iv_photo = (ImageView) findViewById(R.id.photoview);
		iv_start = (ImageView) findViewById(R.id.iv_start);
		iv_pause = (ImageView) findViewById(R.id.iv_pause);
		iv_rubbish = (ImageView) findViewById(R.id.iv_rubbish);
		reupload = (TextView) findViewById(R.id.tv_reupload);
		video_fail = (ImageView) findViewById(R.id.video_fail);
		photo_fail = (ImageView) findViewById(R.id.photo_fail);
		record_fail = (ImageView) findViewById(R.id.record_fail);
		tv_duration = (ChronometerView) findViewById(R.id.sound_duration);
		video_photo = (ImageView) findViewById(R.id.video_photo);
		video_iv_start = (ImageView) findViewById(R.id.video_iv_start);
		video_iv_pause = (ImageView) findViewById(R.id.video_iv_pause);

		mMediaPlayer = new MediaPlayer();
		iv_rubbish.setOnClickListener(this);
		reupload.setOnClickListener(this);
		iv_start.setOnClickListener(this);
		iv_pause.setOnClickListener(this);
		video_iv_start.setOnClickListener(this);
		video_iv_pause.setOnClickListener(this);

		request = new SCRequest();
		// Expects the record and the start index as intent extras; the attachment list is the
		// record's own list, so removing an item in onSuccess changes that list too.
		mMedicalRecord = (MedicalRecord) this.getIntent().getExtras()
				.get("com.brinofen.rentarix.action_consult_medical_record_info");
		position = this.getIntent().getExtras()
				.getInt("com.brinofen.rentarix.action_consult_mr_position");
		listAttachment = new ArrayList<AttachMent>();
		listAttachment = mMedicalRecord.getFiles();
		sickphone = mMedicalRecord.getSickPhone();
		doctorphone = mMedicalRecord.getDoctorPhone();
		// A record without a patient phone number is not shown: a toast explains it and the
		// activity finishes.
		if (TextUtils.isEmpty(sickphone)) {
			ToastUtil.showMessage("患者的手机号码不能为空");
			finish();
		} else {
			// The delete icon appears only for the owner: the patient when the record has no
			// doctor phone, or the doctor when it has one. onClick applies the same rule before
			// sending a delete.
			if (TextUtils.isEmpty(doctorphone)
					&& sickphone.equals(Global.clientInfo().getUserid())) {
				iv_rubbish.setVisibility(View.VISIBLE);
			} else if (!TextUtils.isEmpty(doctorphone)
					&& doctorphone.equals(Global.clientInfo().getUserid())) {
				iv_rubbish.setVisibility(View.VISIBLE);
			} else {
				iv_rubbish.setVisibility(View.GONE);
			}
			showAttactment(position, listAttachment);
			// When a recording ends, the chronometer goes back to zero and the play/pause icons
			// are reset, so the next tap plays it again.
			mMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							tv_duration.onResetChronometer();
							pause();
						}
					});
			mVideoView
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							pauseVideo();
						}
					});
		}
	}

	protected View getCustomTitleBar() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.read_attachment_title_activity, new LinearLayout(this),
				false);
		progress = ((TextView) view.findViewById(R.id.tv_progress));
		back = (ImageButton) view.findViewById(R.id.iv_back);
		back.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_iv_start:// video start
			playVideo();
			break;
		case R.id.video_iv_pause:// video pause
			pauseVideo();
			break;
		case R.id.iv_start:// record start
			play();
			break;
		case R.id.iv_pause:// record pause
			pause();
			break;
		case R.id.tv_reupload:
			// Chooses the patient or doctor upload address by whether the record has a doctor
			// phone; in both cases the file comes from the attachment's local path.
			mmmAttachMent = listAttachment.get(position);
			if (TextUtils.isEmpty(doctorphone)) {
				reuploadSickAttachment(mmmAttachMent.getDocumentID(),
						mmmAttachMent.getLocal_url(),
						mMedicalRecord.getSickPhone(),
						mmmAttachMent.getThumbnail_url());
			} else {
				reuploadDoctorAttachment(mmmAttachMent.getDocumentID(),
						mmmAttachMent.getLocal_url(),
						mMedicalRecord.getDoctorPhone(),
						mMedicalRecord.getSickPhone(),
						mmmAttachMent.getThumbnail_url());
			}
			break;
		case R.id.iv_rubbish:
			// The progress dialog opens before the ownership check, and onSuccess or onError
			// closes it. Playback stops right away so that nothing keeps playing the file being
			// removed.
			startProgressDialog();
			if (TextUtils.isEmpty(doctorphone)
					&& sickphone.equals(Global.clientInfo().getUserid())) {
				deleteSickAttachment(listAttachment.get(position).getFileID());
				tv_duration.onResetChronometer();
				pause();
				pauseVideo();
			} else if (!TextUtils.isEmpty(doctorphone)
					&& doctorphone.equals(Global.clientInfo().getUserid())) {
				deleteDoctorAttachment(listAttachment.get(position).getFileID());
				tv_duration.onResetChronometer();
				pause();
				pauseVideo();
			}
			break;
		case R.id.iv_back:
			this.finish();
		default:
			break;
		}
	}

	/**
	 * A leftward fling moves to the next attachment; at the last index nothing happens.
	 */
	private void left() {
		if (position < listAttachment.size() - 1) {
			position++;
			showProgress();
			showAttactment(position, listAttachment);
		}

	}

	/**
	 * A rightward fling moves to the previous attachment; at index 0 nothing happens.
	 */
	private void right() {
		if (position > 0) {
			position--;
			showProgress();
			showAttactment(position, listAttachment);
		}

	}

	private void showAttactment(int position,
			List<AttachMent> listAttachment) {
		showProgress();
		// The media type is worked out from the download URL joined to the local path, so an
		// attachment that has only one of the two is still classified.
		String mediaType = MediaType.getMediaType(listAttachment
				.get(position).getDownload_url()
				+ listAttachment.get(position).getLocal_url());
		dirPath = PATH
				+ mMedicalRecord.getDocumentID()
				+ "/" + listAttachment.get(position).getFileID() + "/";
		url = getFileName(listAttachment.get(position).getDownload_url());
		downUrl = listAttachment.get(position).getDownload_url();
		thumbnail_url = listAttachment.get(position).getThumbnail_url();
		localUrl = listAttachment.get(position).getLocal_url();
		// For each media kind the local file comes first, then a cached copy at dirPath + url,
		// then a download. An attachment whose upload_state is "fail" gets the layout with the
		// retry button and shows its local file. A type other than the three below changes only
		// the shared fields.
		if (mediaType.equals("MediaType.img")) {
			if (listAttachment.get(position).getUpload_state() != null
					&& listAttachment.get(position).getUpload_state()
							.equals("fail")) {
				showFailPhotoLayout();
				showPhoto(listAttachment.get(position).getLocal_url());
			} else {
				showPhotoLayout();
				if (!TextUtils.isEmpty(localUrl)) {
					showPhoto(localUrl);
				} else if (isSameFile(dirPath, url)) {
					showPhoto(dirPath + url);
				} else {
					// The number passed here is the download action; when the download succeeds it
					// comes back to mHandler as the message code: 0 photo, 1 audio, 2 video.
					downAttachment(downUrl, 0);
				}
			}
		} else if (mediaType.equals("MediaType.audio")) {
			if (listAttachment.get(position).getUpload_state() != null
					&& listAttachment.get(position).getUpload_state()
							.equals("fail")) {
				showFailRecordLayout();
				playRecord(listAttachment.get(position).getLocal_url());
			} else {
				showRecordLayout();
				if (!TextUtils.isEmpty(localUrl)) {
					playRecord(localUrl);
				} else if (isSameFile(dirPath, url)) {
					playRecord(dirPath + url);
				} else {
					downAttachment(downUrl, 1);
				}
			}
		} else if (mediaType.equals("MediaType.vedio")) {
			if (listAttachment.get(position).getUpload_state() != null
					&& listAttachment.get(position).getUpload_state()
							.equals("fail")) {
				showFailVideoLayout();
				if (!TextUtils.isEmpty(listAttachment.get(position)
						.getThumbnail_url())) {
					// The video preview image is looked up in MemoryCache by its thumbnail URL, so
					// it shows only if that bitmap was cached earlier.
					Drawable mDrawable = new BitmapDrawable(MemoryCache
							.getInstance().get(
									listAttachment.get(position)
											.getThumbnail_url()));
					showVideoPhoto(mDrawable);
				}
				playRecordVideo(listAttachment.get(position)
						.getLocal_url());
			} else {
				showVideoLayout();
				if (!TextUtils.isEmpty(listAttachment.get(position)
						.getThumbnail_url())) {
					Drawable mDrawable = new BitmapDrawable(MemoryCache
							.getInstance().get(
									listAttachment.get(position)
											.getThumbnail_url()));
					showVideoPhoto(mDrawable);
				}
				if (!TextUtils.isEmpty(localUrl)) {
					playRecordVideo(localUrl);
				} else if (isSameFile(dirPath, url)) {
					playRecordVideo(dirPath + url);
				} else {
					downAttachment(downUrl, 2);
				}
			}
		}
	}

	private void showProgress() {
		// Shows the index counted from 1 over the list size, for example "2/5" for position 1 in a
		// list of five.
		progress.setText(position + 1 + "/" + listAttachment.size());
	}

	private void showPhotoLayout() {
		fl_video.setVisibility(View.GONE);
		fl_photo.setVisibility(View.VISIBLE);
		fl_record.setVisibility(View.GONE);
		photo_fail.setVisibility(View.GONE);
		// INVISIBLE rather than GONE keeps the retry button's space in the layout while it is
		// hidden.
		reupload.setVisibility(View.INVISIBLE);
	}

	private void showFailPhotoLayout() {
		fl_video.setVisibility(View.GONE);
		fl_photo.setVisibility(View.VISIBLE);
		fl_record.setVisibility(View.GONE);
		photo_fail.setVisibility(View.VISIBLE);
		reupload.setVisibility(View.VISIBLE);
	}

	private void showRecordLayout() {
		fl_video.setVisibility(View.GONE);
		fl_photo.setVisibility(View.GONE);
		fl_record.setVisibility(View.VISIBLE);
		photo_fail.setVisibility(View.GONE);
		reupload.setVisibility(View.INVISIBLE);
	}

	private void showFailRecordLayout() {
		fl_video.setVisibility(View.GONE);
		fl_photo.setVisibility(View.GONE);
		fl_record.setVisibility(View.VISIBLE);
		photo_fail.setVisibility(View.VISIBLE);
		reupload.setVisibility(View.VISIBLE);
	}

	private void showVideoLayout() {
		fl_video.setVisibility(View.VISIBLE);
		video_photo.setVisibility(View.VISIBLE);
		video_iv_start.setVisibility(View.VISIBLE);
		fl_photo.setVisibility(View.GONE);
		fl_record.setVisibility(View.GONE);
		video_fail.setVisibility(View.GONE);
		reupload.setVisibility(View.INVISIBLE);
	}

	private void showFailVideoLayout() {
		fl_video.setVisibility(View.VISIBLE);
		video_photo.setVisibility(View.VISIBLE);
		video_iv_start.setVisibility(View.VISIBLE);
		fl_photo.setVisibility(View.GONE);
		fl_record.setVisibility(View.GONE);
		video_fail.setVisibility(View.VISIBLE);
		reupload.setVisibility(View.VISIBLE);
	}

	/**
	 * Sends the patient-side delete for one file; the reply arrives in onSuccess or onError on
	 * this activity.
	 */
	private void deleteSickAttachment(String id) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(detailId, id);
		request.setAddress(SCRequest.DELETE_SICK_DOCUMENT_FILE);
		request.setParams(map);
		request.setCb(this);
		HttpsConnect.getInstance().connect(request);
	}

	private void deleteDoctorAttachment(String id) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(detailId, id);
		request.setAddress(SCRequest.DELETE_DOCTOR_DOCUMENT_FILE);
		request.setParams(map);
		request.setCb(this);
		HttpsConnect.getInstance().connect(request);
	}

	public void reuploadDoctorAttachment(String docmentId, String LocalUrl,
			String doctorPhone, String sickPhone, String ImageUrl) {
		// The true flag here and false in reuploadSickAttachment seem to choose the doctor or
		// patient upload variant. Only videos also get a thumbnail, built from the local file and
		// sent as fileImg.
		ParamsUpload params = new ParamsUpload(true);
		params.url = SCRequest.COMMIT_DOCTOR_ATTACHMENT;
		params.file = new File(LocalUrl);
		if (MediaType.getMediaType(LocalUrl).equals("MediaType.vedio")) {
			params.fileImg = com.brinofen.rentarix.utils.ImageUtil.bitmapToBytes(ImageUtil.getVideoThumbnail(LocalUrl));
		}
		params.sickPhone = sickPhone;
		params.doctorPhone = doctorPhone;
		params.documentId = docmentId;
		TransferUtil.uploadAnnex(params, new ProgressListener() {

			@Override
			public void transferred(long transfered) {
				// A transfer value of 100 counts as complete, and a broadcast tells the list
				// screens to reload.
				if (transfered == 100) {
					Intent intent = new Intent();
					intent.setAction("com.brinofen.rentarix.action_update_sicklist");
					sendBroadcast(intent);
				}
			}

			@Override
			public void onRespone(boolean isSucc, String msg, Exception e) {

			}
		});
	}

	public void reuploadSickAttachment(String docmentId, String LocalUrl,
			String sickPhone, String ImageUrl) {
		ParamsUpload params = new ParamsUpload(false);
		params.url = SCRequest.COMMIT_SICK_ATTACHMENT;
		params.file = new File(LocalUrl);
		if (MediaType.getMediaType(LocalUrl).equals("MediaType.vedio")) {
			params.fileImg = com.brinofen.rentarix.utils.ImageUtil.bitmapToBytes(ImageUtil.getVideoThumbnail(LocalUrl));
		}
		params.sickPhone = sickPhone;
		params.documentId = docmentId;
		TransferUtil.uploadAnnex(params, new ProgressListener() {

			@Override
			public void transferred(long transfered) {
				LogUtil.i(TAG, transfered+ "");
				if (transfered == 100) {
					Intent intent = new Intent();
					intent.setAction("com.brinofen.rentarix.action_update_sicklist");
					sendBroadcast(intent);
				}
			}

			@Override
			public void onRespone(boolean isSucc, String msg, Exception e) {
				
			}
		});
	}

	private void playRecordVideo(String url) {
		// Only a non-empty path is loaded; playback waits until the user taps the video start
		// button.
		if (!TextUtils.isEmpty(url)) {
			mVideoView.setVideoURI(Uri.parse(url));
			mVideoView.requestFocus();
			if (mVideoView != null && TextUtils.isEmpty(url)) {
				mVideoView.setVideoURI(Uri.parse(url));
				mVideoView.requestFocus();
			}
		}
	}

	private void playRecord(String url) {
		try {
			// An existing player is reset before a new data source is set, because MediaPlayer
			// accepts setDataSource only in its idle state, for example when swiping from one
			// recording to another.
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
			} else {
				mMediaPlayer.reset();
			}
			mMediaPlayer.setDataSource(url);
			// prepare() runs synchronously, so getDuration is valid on the next lines. Any failure
			// is only logged and the audio layout stays without a duration.
			mMediaPlayer.prepare();
			tv_duration.setIncreaseEveryTime(1);
			LogUtil.i(TAG, changeTime(mMediaPlayer.getDuration()));
			tv_duration.setText(changeTime(mMediaPlayer.getDuration()));
			// changeTime has just stored the formatted duration in newTime, so the chronometer's
			// default value is this recording's length.
			tv_duration.setDefaultChronometer(newTime);
			tv_duration.setDisplayTime("00:00");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * show image with specified image url
	 */
	private void showPhoto(String url) {
		try {
			// The bitmap is decoded from the file path through ImageUtil; if decoding throws, the
			// error is logged and the previous image stays in the view.
			Bitmap bitmap = ImageUtil.getBitmapQualityZoom(50, url);
			iv_photo.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("ReadAttachmentActivity", "image compress error");
		}
	}

	/**
	 * show image with specified thumbnail
	 *
	 * @param mDrawable
	 */
	private void showVideoPhoto(Drawable mDrawable) {
		video_photo.setBackground(mDrawable);
	}

	// 播放
	private void play() {
		iv_start.setVisibility(View.GONE);
		iv_pause.setVisibility(View.VISIBLE);
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
		}
		tv_duration.onStartChronometer();
	}

	// 暂停
	private void pause() {
		iv_start.setVisibility(View.VISIBLE);
		iv_pause.setVisibility(View.GONE);
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
		tv_duration.onStopChronometer();
	}

	// 播放视频
	private void playVideo() {
		video_iv_start.setVisibility(View.GONE);
		video_iv_pause.setVisibility(View.VISIBLE);
		video_photo.setVisibility(View.GONE);
		mVideoView.setVisibility(View.VISIBLE);
		if (mVideoView != null) {
			mVideoView.start();
		}
	}

	// 暂停视频
	private void pauseVideo() {
		video_iv_pause.setVisibility(View.GONE);
		video_iv_start.setVisibility(View.VISIBLE);
		// Pausing also keeps the video surface visible and hides the preview image, so the paused
		// frame stays on screen.
		video_photo.setVisibility(View.GONE);
		mVideoView.setVisibility(View.VISIBLE);
		if (mVideoView != null && mVideoView.isPlaying()) {
			mVideoView.pause();
		}
	}

	// 判断文件是否存在
	public boolean isSameFile(String path, String url) {
		// Checks only that a file exists at the joined path; it does not compare contents.
		// showAttactment uses it to find a cached copy of an earlier download.
		File mFile = new File(path + url);
		return mFile.exists();
	}

	/**
	 * Holds the last value from changeTime; playRecord reads it right after the call.
	 */
	private String newTime = "";

	// 转换音频的时间格式
	private String changeTime(int duration) {
		// Turns milliseconds into "00:ss" only for 1 to 59 whole seconds: 7500 gives 7, so
		// "00:07", and 42000 gives "00:42". Below one second, or 60 seconds and above (for example
		// 75000), the result is "00:00".
		int i = duration / 1000;
		if (i > 0 && i < 10) {
			newTime = "00:0" + String.valueOf(i);
		} else if (i >= 10 && i < 60) {
			newTime = "00:" + String.valueOf(i);
		} else {
			newTime = "00:00";
		}
		return newTime;
	}

	// 获取文件名
	private String getFileName(String downUrl) {
		// Returns the last "/"-separated segment, for example "c.jpg" from ".../b/c.jpg", and null
		// for a null URL.
		String s = null;
		if (downUrl != null) {
			String[] tmp = downUrl.split("/");
			if (tmp.length > 0) {
				s = tmp[tmp.length - 1];
			}
		}
		return s;
	}

	/*
	 * 附件下载
	 */
	private void downAttachment(String downUrl, final int action) {
		startProgressDialog();
		// The guard skips the download when position is past the end of the list. The cache key
		// "documentId-fileId-downUrl" names the file to be written; photos ask CacheFactory for a
		// different cache variant than audio and video.
		if (listAttachment != null && listAttachment.size() > position) {
			AttachMent at = listAttachment.get(position);
			String docId = mMedicalRecord.getDocumentID();
			String detailId = at.getFileID();
			String s = new StringBuilder(String.valueOf(docId)).append("-").append(detailId)
					.append("-").append(downUrl).toString();
			IFileCache ic = null;
			switch (action) {
			case 0:// 图片
				ic = CacheFactory.getICache(downUrl, 1);
				break;
			case 1:// 录音
				ic = CacheFactory.getICache(downUrl);
				break;
			case 2:// 视频
				ic = CacheFactory.getICache(downUrl);
			default:
				break;
			}
			if (ic != null) {
				ic.generateFilePath(s);
				ic.get(downUrl, null, new ProgressListener() {

					@Override
					public void transferred(long arg0) {

					}

					@Override
					public void onRespone(boolean isSucc, String msg,
							Exception e) {
						// Only a successful reply closes the dialog and posts the action code. The
						// handler then opens dirPath + url as they are when the message runs,
						// which is the attachment on screen by then.
						if (isSucc) {
							stopProgressDialog();
							if (action != -1) {
								mHandler.sendEmptyMessage(action);
							}
						}
					}
				});
			}

		}
	}

	@Override
	public void onSuccess(SCRequest response) {
		stopProgressDialog();
		// Runs after a delete request succeeds. It tells the grid which file ID went away, removes
		// that entry, and picks the next one to show.
		AttachMent at = listAttachment.get(position);
		String fileid = at.getFileID();
		Intent intent1 = new Intent("update.grid");
		intent1.putExtra("update.grid.file.id", fileid);
		sendBroadcast(intent1);
		listAttachment.remove(position);
		// The two steps together keep the same index unless the deleted item was the last one, in
		// which case the index moves back one. For example, in a list of three, deleting index 2
		// leaves size 2 and position 1, while deleting index 1 leaves position 1, now the item
		// that moved up.
		if (position == listAttachment.size()) {
			position = position;
		} else {
			position++;
		}
		if (position > 0) {
			position--;
		} else {
			position = position;
		}
		if (listAttachment.size() > 0) {
			if(MediaType.getMediaType(at.getDownload_url()).equals("MediaType.vedio")){
				if (mVideoView != null && mVideoView.isPlaying()) {
					mVideoView.stopPlayback();
				}
			}else if(MediaType.getMediaType(at.getDownload_url()).equals("MediaType.audio")){
				if (mMediaPlayer != null&&mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop(); 
				}
			}
			// Deleting the local file comes before the refresh message, because message 12 reruns
			// showAttactment, which overwrites dirPath and url with the values of the next
			// attachment.
			deleteFile();
			mHandler.sendEmptyMessage(12);
		} else {
			// When the last attachment is gone, nothing is left to show, so the screen closes; the
			// sick-list broadcast below still goes out first.
			this.finish();
		}
		Intent intent2 = new Intent();
		intent2.setAction("com.brinofen.rentarix.action_update_sicklist");
		this.sendBroadcast(intent2);
	}

	@Override
	public void onError(String reason) {
		// The progress dialog is closed on any failure, so it does not stay on screen after the
		// delete tap.
		stopProgressDialog();
		if (!request.getAddress().equals(SCRequest.DELETE_SICK_DOCUMENT_FILE)) {
			request.getAddress().equals(SCRequest.DELETE_DOCTOR_DOCUMENT_FILE);
		}
	}

	// 删除文件
	private void deleteFile() {
		String filePath = dirPath + url;
		File f = new File(filePath);
		if (f.exists()) {
			f.delete();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// All touches go to the detector, which calls the listener methods below; only onFling
		// acts, and the others report the event as not handled.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// e1 is the down event and e2 the up event: a finger moving left by more than the
		// threshold shows the next item, and moving right shows the previous one. Audio is reset
		// and paused in both cases so the old recording does not keep playing.
		if (e1.getX() - e2.getX() > distance && Math.abs(velocityX) > velocity) {
			tv_duration.onResetChronometer();
			this.left();
			this.pause();
		}
		if (e2.getX() - e1.getX() > distance && Math.abs(velocityX) > velocity) {
			tv_duration.onResetChronometer();
			this.right();
			this.pause();
		}
		return false;
	}

	/**
	 * Reads the whole file through a 1000-byte buffer and returns its bytes; a null file or an
	 * IOException gives null.
	 */
	public static byte[] getBytesFromFile(File f) {
		if (f == null) {
			return null;
		}
		try {
			FileInputStream stream = new FileInputStream(f);
			ByteArrayOutputStream out = new ByteArrayOutputStream(1000);
			byte[] b = new byte[1000];
			int n;
			while ((n = stream.read(b)) != -1)
				out.write(b, 0, n);
			stream.close();
			out.close();
			return out.toByteArray();
		} catch (IOException e) {
		}
		return null;
	}
	
	/**
	 * The dialog is always shown and hidden through the handler, so callbacks from other threads
	 * never touch the view directly.
	 */
	private void stopProgressDialog() {
		mHandler.sendEmptyMessage(11);
	}

	private void startProgressDialog() {
		mHandler.sendEmptyMessage(10);

	}

	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			// onDestroy sets mVideoView to null, so messages that arrive after the screen is
			// destroyed are ignored here.
			if (mVideoView == null) {
				return;
			}
			switch (msg.what) {
			case 0:// 图片
				showPhotoLayout();
				showPhoto(dirPath + url);
				break;
			case 1:// 录音
				showRecordLayout();
				playRecord(dirPath + url);
				break;
			case 2:// 视频
				showVideoLayout();
				playRecordVideo(dirPath + url);
				break;
			case 10:// 开启进度框
				// The dialog is created on first use and dropped on dismiss, so each show after a
				// dismiss builds a fresh one.
				if (customProgressDialog == null) {
					customProgressDialog = CustomProgressDialog
							.createDialog(ReadAttachmentActivity.this,true);
				}
				customProgressDialog.show();
				break;
			case 11:// 进度框销毁
				if (customProgressDialog != null) {
					customProgressDialog.dismiss();
					customProgressDialog = null;
				}
				break;
			case 12:// 更新UI进度
				showProgress();
				showAttactment(position, listAttachment);
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the dialog, the audio player and the video view. Setting mVideoView to null
		// also makes mHandler ignore later download or refresh messages.
		if (customProgressDialog != null) {
			customProgressDialog.dismiss();
			customProgressDialog = null;
		}
		if (mMediaPlayer != null) {
			mMediaPlayer.release(); 
			mMediaPlayer = null;
		}
		if(mVideoView != null){
			mVideoView.stopPlayback();
			mVideoView = null;
		}
	}

}
