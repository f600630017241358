/*
 * Shows and edits the signed-in user's profile: sex, avatar, signature and display name. onResume
 * reads sex and contact details from UserSipInfoStorage into the rows. Sex changes write straight
 * back to storage. Signature and name edits run in other activities, and their results trigger an
 * upload of the stored profile through ContactService. An avatar picked from the gallery is
 * scaled, stored locally, written to a file and uploaded with a progress dialog. onUpdateUI and
 * onError close that dialog and show a toast for request key "101015".
 */
package com.brinofen.rentarix.ui.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.phone.core.voice.util.VoiceUtil;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.core.ContactService;
import com.brinofen.rentarix.core.io.FileAccessor;
import com.brinofen.rentarix.core.platformtools.BitmapUtil;
import com.brinofen.rentarix.core.platformtools.FileOperation;
import com.brinofen.rentarix.dialog.CCPAlertBuilder;
import com.brinofen.rentarix.dialog.CCPAlertDialog;
import com.brinofen.rentarix.dialog.CCPProgressDialog;
import com.brinofen.rentarix.model.AccountInfo;
import com.brinofen.rentarix.model.ContactState;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.sqlite.UserSipInfoStorage;
import com.brinofen.rentarix.ui.base.preference.CCPPreference;
import com.brinofen.rentarix.ui.base.preference.DialogPreference;
import com.brinofen.rentarix.ui.base.preference.IPreferenceScreen;
import com.brinofen.rentarix.ui.base.preference.Preference;
import com.brinofen.rentarix.ui.tools.CameraUtils;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SettingsPersonalInfoUI extends CCPPreference {
	/**
	 * Shown only while an avatar upload is in progress; closeProgressDialog reports whether it was
	 * still showing.
	 */
	public CCPProgressDialog mProgressDialog;
	private IPreferenceScreen mIPreferenceScreen;

	/**
	 * 修改签名或昵称的请求Code
	 */
	public final static int REQUESTCODE_SIGNATURE = 1;
	
	@Override
	protected int getPreferencesFromResourceId() {
		return R.xml.settings_pref_personal_info_new;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setActionBarTitle(R.string.settings_personal_info);
		this.setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				SettingsPersonalInfoUI.this.finish();
				return true;
			}
		});
		
		mIPreferenceScreen = getIPreferenceScreen();
		
		DialogPreference prefs = (DialogPreference) mIPreferenceScreen.getBasePreference("settings_sex");
		prefs.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// "male" stores 0 and "female" stores 1, matching onResume, which shows male for 0
				// and female for any other value. Other values store nothing but still refresh and
				// accept the change.
				String sex = (String) newValue;
				if("male".equalsIgnoreCase(sex)) {
					UserSipInfoStorage.getInstance().updateContactSex(0, Global.clientInfo().getVoipAccount());
					((DialogPreference) preference).setValue("male");
				}else if("female".equalsIgnoreCase(sex)) {
					UserSipInfoStorage.getInstance().updateContactSex(1, Global.clientInfo().getVoipAccount());
					((DialogPreference) preference).setValue("female");
				}
				mIPreferenceScreen.notifyDataSetChanged();
				return true;
			}
		});
        setUserAvatar();
	}

	private void setUserAvatar() {
		final String user = Global.clientInfo().getUserid();
		
		// Without a user id the avatar row is left unset.
		if (TextUtils.isEmpty(user)) {
			return;
		}
		HeadImgNewPreference pref = (HeadImgNewPreference) getIPreferenceScreen().getBasePreference("settings_change_avatar");
		// The user id is the tag for the head image.
		pref.setHeadImageTag(user);
		pref.setOnHeadImgNewPreferenceClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	}
	
	@Override
	public void onError(String requestKey, Exception e) {
		super.onError(requestKey, e);
		closeProgressDialog();
		// The dialog is closed for every failed request, but only "101015" shows the failure
		// toast.
		if("101015".equals(requestKey)) {
			ToastUtil.showMessage(R.string.settings_upload_hd_avatar_fail);
		}
	}
	
	@Override
	protected void onUpdateUI(Document doc) throws Exception {
		super.onUpdateUI(doc);
		// A toast is shown only if this call closed a visible dialog. Uploads started without the
		// dialog, such as signature or name edits, therefore show no success message.
		boolean needToast = closeProgressDialog();
		if("101015".equals(doc.getRequestKey())) {
			// Reapplies the user tag so the avatar row reflects the upload.
			setUserAvatar();
			if(needToast) {
				ToastUtil.showMessage(R.string.settings_upload_hd_avatar_success);
			}
		}
	}
	
	private boolean closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			return true;
		} 
		return false;
	}
	
	private void refreshSignature(ContactState.Entry entry) {
		Preference preference = getIPreferenceScreen().getBasePreference("settings_signature");
		String msg = getString(R.string.settings_signature_empty);
		// Null, empty or missing signatures fall back to the placeholder string.
		if(entry!=null && entry.getSignature()!=null && entry.getSignature().length()>0) {
			msg = entry.getSignature();
		}
		preference.setSummary(msg);
	}
	
	private void settingUserName(ContactState.Entry entry) {
		Preference usernamePf = getIPreferenceScreen().getBasePreference("settings_username");
		// With no mobile number the username summary keeps its current text.
		if(entry != null && entry.getMobile() != null&& entry.getMobile().length() > 0) {
			usernamePf.setSummary(entry.getMobile());
		}
		Preference nikeNamePf = getIPreferenceScreen().getBasePreference("settings_name");
		String  nameOld = getString(R.string.settings_signature_empty);
		// An empty or missing display name falls back to the same placeholder used for signatures.
		if(entry != null && entry.getDisplayName() != null&& entry.getDisplayName().length() > 0) {
			nameOld = entry.getDisplayName();
			
		}
		nikeNamePf.setSummary(nameOld);
	}
	@Override
	protected void onResume() {
		super.onResume();
		int sex = UserSipInfoStorage.getInstance().queryContactSex(Global.clientInfo().getUserid());
		if (sex == 0) {
			((DialogPreference) mIPreferenceScreen.getBasePreference("settings_sex")).setValue("male");
		} else {
			((DialogPreference) mIPreferenceScreen.getBasePreference("settings_sex")).setValue("female");
		}

		// Reloaded on every resume, so edits saved by the signature or name screens appear on
		// return.
		ContactState.Entry contact = UserSipInfoStorage.getInstance().queryContactState(Global.clientInfo().getUserid() );
		
		refreshSignature(contact);
		
		settingUserName(contact);
		this.setDisplayShowHomeEnalbed(false);
	}

	@Override
	protected boolean onPreferenceClick(IPreferenceScreen preferenceScreen,Preference preference) {
		
		String key = preference.getKey();
		if ("settings_change_avatar".equals(key)) {
			showSettingsChangeAvatarMode();
		} else if ("settings_signature".equals(key)) {
			startActivityForResult(new Intent(this, EditSignatureUI.class), REQUESTCODE_SIGNATURE);
		} else if ("settings_name".equals(key)) {
			startActivityForResult(new Intent(this, SettingsModifyNameUI.class), REQUESTCODE_SIGNATURE);
		}
		// Always false for every key.
		return false;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.d("onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
		// Codes other than 3023 and REQUESTCODE_SIGNATURE continue whenever data is present,
		// whatever the resultCode. Codes 3023 and REQUESTCODE_SIGNATURE continue only on
		// RESULT_OK, even if data is null. For example, code 3021 with a cancelled result but
		// non-null data still reaches the photo branch.
		if (requestCode != 3023 && requestCode != REQUESTCODE_SIGNATURE) {
			if (data == null) return;
		} else if (resultCode != Activity.RESULT_OK) {
			LogUtil.d("onActivityResult: bail due to resultCode=" + resultCode);
			return;
		}
		
		switch (requestCode) {
		
		case REQUESTCODE_SIGNATURE:
		{
			// The edit screen has already saved the new value, so the stored entry is re-read and
			// uploaded without a photo.
			ContactState.Entry ce = UserSipInfoStorage.getInstance().queryContactState(Global.clientInfo().getUserid() );
			doUploadUserInfo(ce, null);
			break;
		}
		case 3021:
		{
			String picPath = BitmapUtil.resolvePhotoFromIntent(this, data, FileAccessor.IMESSAGE_IMAGE);
			Bitmap fromFile = BitmapFactory.decodeFile(picPath);
			if (fromFile != null) {
				// Scales to a 96x96 pixel avatar with filtering. A file that cannot be decoded
				// leaves the bitmap null, and the whole branch does nothing.
				fromFile = Bitmap.createScaledBitmap(fromFile, 96, 96, true);
			}
			if (fromFile != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value of 100 does not affect the output.
				fromFile.compress(Bitmap.CompressFormat.PNG, 100, baos);
				ContactState.Entry ce = UserSipInfoStorage.getInstance().queryContactState(Global.clientInfo().getUserid() );
				
				// Opened before the upload so that onUpdateUI or onError can close it and decide
				// on the toast.
				mProgressDialog = CCPProgressDialog.showCCPProgressDialog(
						SettingsPersonalInfoUI.this,getString(R.string.settings_uploading_hd_avatar), false, 0,null);
				// Stores the image bytes together with an MD5 of those bytes read as a String.
				UserSipInfoStorage.getInstance().updateContactStatePhoto(Global.clientInfo().getUserid(),baos.toByteArray(), VoiceUtil.md5(new String(baos.toByteArray())) );
				byte[] byteArr = baos.toByteArray();
				savePhoto(byteArr);
				doUploadUserInfo(ce, byteArr);
			}
			break;
		}
		case 3023:
			// This branch does not use the data intent; it passes the camera's file path to the
			// crop step.
			CameraUtils.doCropPhoto(this, FileAccessor.getTackPicFilePath());
			break;
		default:
			break;
		}
	}
	
	private void savePhoto(byte[] b) {
		File file = null;
		try { 
			// The file name is the MD5 of the user id bytes, so each user has one avatar file that
			// later saves overwrite.
			String fileName = FileAccessor.getFileNameMD5(Global.clientInfo().getUserid().getBytes());
			// Without external storage nothing is written, and nothing is reported.
			if(FileAccessor.isExistExternalStore()) {
				String path = FileOperation.getMD5FileDir(FileAccessor.CCP_AVATAR, fileName);
				File avatarDir = new File(path);
				if(!avatarDir.exists()) {
					avatarDir.mkdirs();
				}
				file = new File(avatarDir, fileName);
		        FileOutputStream fs = new FileOutputStream( file );
		        fs.write(b);
		        fs.flush();
		        fs.close();
			} 
		} catch (IOException e) {
			// Deletes a partly written file when writing fails.
			if(null != file) {
				file.delete();
			}
		}
	}
	
	private void doUploadUserInfo(ContactState.Entry ce, byte[] photo) {
		AccountInfo accountInfo = new AccountInfo();
		// ce must be non-null. A null or empty signature or name is sent as a single space.
		accountInfo.setSignature(TextUtils.isEmpty(ce.getSignature()) ? " " : ce.getSignature());
		accountInfo.setDisplayName(TextUtils.isEmpty(ce.getDisplayName()) ? " " : ce.getDisplayName());
		// The icon and its "png" tag are set only for avatar uploads.
		if(photo != null) {
			accountInfo.setIcon(photo);
			accountInfo.setPhototag("png");
		}
        ContactService.getInstance().doSaveAccountInfo(this, accountInfo);
	}
	
	/**
	 * 显示修改个人头像方式的列表
	 */
	private void showSettingsChangeAvatarMode() {
		// The dialog cannot be cancelled by tapping outside it; only the cancel button or choosing
		// an item closes it.
		CCPAlertBuilder builder = new CCPAlertBuilder(this);
		builder.setCancleble(false).setTitle(R.string.settings_person_avatar)
		.setNegativeButton(R.string.dialog_cancel_button, null);
		View v = View.inflate(SettingsPersonalInfoUI.this, R.layout.ccp_alert_switch, null);
		LinearLayout switcher_container = (LinearLayout) v.findViewById(R.id.switcher_container);
		TextView tv = (TextView) v.findViewById(R.id.tips_tv);
		tv.setVisibility(View.GONE);
		
		this.setDialogItemView(switcher_container, R.string.app_panel_pic , new ItemClickListener(switcher_container, R.string.app_panel_pic));
		
		this.setDialogItemView(switcher_container, R.string.app_panel_tackpic , new ItemClickListener(switcher_container, R.string.app_panel_tackpic));
		
		builder.setCustomView(v);
		CCPAlertDialog dialog = builder.create();
		// The dialog is stored as the container's tag so that ItemClickListener can dismiss it.
		// The tag must be set before the dialog is shown.
		switcher_container.setTag(dialog);
		dialog.show();
	}
	
	/**
	 * mId is the item's string resource: app_panel_pic opens the gallery, and any other value
	 * opens the camera.
	 */
	private final class ItemClickListener implements View.OnClickListener {
		
		private final LinearLayout mSwitcherContainer;
		private final int mId;
		
		public ItemClickListener(LinearLayout switcher_container, int id) {
			mSwitcherContainer = switcher_container;
			mId = id;
		}
		
		@Override
		public void onClick(View v) {
			if(mId == R.string.app_panel_pic) {
				CameraUtils.doPickPhotoFromGallery(SettingsPersonalInfoUI.this);
			}else {
				CameraUtils.doTakePhoto(SettingsPersonalInfoUI.this);
			}
			// Dismissal is posted to the view's queue, so it runs after the click handling has
			// returned.
			v.post(new Runnable() {
				
				@Override
				public void run() {
					((Dialog)mSwitcherContainer.getTag()).dismiss();
				}
			});
		}
	}
	
	private void setDialogItemView(LinearLayout parent, int id, View.OnClickListener clickListener) {
		// The string resource id serves as both the row text and its tag.
		TextView v = (TextView) View.inflate(SettingsPersonalInfoUI.this, R.layout.radio_btn_item, null);
		v.setText(id);
		v.setTag(id);
		parent.addView(v);
		v.setOnClickListener(clickListener);
	}
}
