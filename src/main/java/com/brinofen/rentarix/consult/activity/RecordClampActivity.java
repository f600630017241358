package com.brinofen.rentarix.consult.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.base.AbstractActivity;
import com.brinofen.rentarix.consult.bean.MedicalRecord;
import com.brinofen.rentarix.consult.bean.Patient;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.cb.HttpResponse;
import com.brinofen.rentarix.consult.http.HttpsConnect;
import com.brinofen.rentarix.consult.util.SCParser;
import com.brinofen.rentarix.consult.util.file_transfered.ParamsUpload;
import com.brinofen.rentarix.consult.util.file_transfered.ProgressListener;
import com.brinofen.rentarix.consult.util.file_transfered.TransferUtil;
import com.brinofen.rentarix.consult.view.CustomProgressDialog;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 病历夹：患者自己的病历（extra mConsultData），或医生给某患者写的病历
 * （extra com.brinofen.rentarix.action_consult_patient_info）。新建、删除病历，添加图片/录音附件，查看附件
 */
public class RecordClampActivity extends AbstractActivity implements View.OnClickListener {

	private static final String TAG = LogUtil.getLogUtilsTag(RecordClampActivity.class);
	public static final String PATIENT_INFO = "com.brinofen.rentarix.action_consult_patient_info";
	private static final int REQUEST_IMAGE = 1;
	private static final int REQUEST_RECORD = 2;

	private boolean isDoctor;
	private String mSickPhone;
	private String mDoctorPhone;
	private List<MedicalRecord> mRecords = new ArrayList<MedicalRecord>();
	private RecordAdapter mAdapter;
	private TextView mEmptyView;
	private CustomProgressDialog mDialog;
	private MedicalRecord mSelected;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 附件被删除或重传
			queryRecords();
		}
	};

	@Override
	protected int getLayoutID() {
		return R.layout.consult_record_clamp;
	}

	@Override
	protected void bindView() {
		setActionbar(R.string.h12b_record_clamp, true, false);
		Patient patient = (Patient) getIntent().getSerializableExtra(PATIENT_INFO);
		if (patient != null) {
			isDoctor = true;
			mSickPhone = patient.getPhone();
			mDoctorPhone = Global.getPhoneNum();
		} else {
			mSickPhone = Global.getPhoneNum();
		}
		if (TextUtils.isEmpty(mSickPhone)) {
			finish();
			return;
		}
		mEmptyView = (TextView) findViewById(R.id.record_clamp_empty);
		ListView listView = (ListView) findViewById(R.id.record_clamp_list);
		mAdapter = new RecordAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showRecordMenu(mRecords.get(position));
			}
		});
		findViewById(R.id.record_clamp_add).setOnClickListener(this);
		IntentFilter filter = new IntentFilter("update.grid");
		filter.addAction("com.brinofen.rentarix.action_update_sicklist");
		registerReceiver(mReceiver, filter);
		queryRecords();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.record_clamp_add) {
			editRecord();
		}
	}

	private void showProgress() {
		dismissProgress();
		mDialog = CustomProgressDialog.createDialog(this, false);
		mDialog.show();
	}

	private void dismissProgress() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}

	/**
	 * 病历列表
	 */
	private void queryRecords() {
		HttpResponse cb = new HttpResponse() {
			@Override
			public void onSuccess(SCRequest response) {
				List<MedicalRecord> list = null;
				try {
					list = SCParser.getMedicalRecord(response.getContent());
				} catch (Exception e) {
					LogUtil.e(TAG, "parse records " + e);
				}
				final List<MedicalRecord> records = list;
				mHandler.post(new Runnable() {
					public void run() {
						mRecords.clear();
						if (records != null) {
							mRecords.addAll(records);
						}
						mAdapter.notifyDataSetChanged();
						mEmptyView.setVisibility(mRecords.isEmpty() ? View.VISIBLE : View.GONE);
					}
				});
			}

			@Override
			public void onError(String error) {
				ToastUtil.showMessage(R.string.query_error);
			}
		};
		if (isDoctor) {
			HttpsConnect.getInstance().queryDoctorDocumentList(mSickPhone, mDoctorPhone, cb);
		} else {
			HttpsConnect.getInstance().querySickDocumentList(mSickPhone, cb);
		}
	}

	/**
	 * 新建病历：名称和内容
	 */
	private void editRecord() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText name = new EditText(this);
		name.setHint(R.string.h12b_record_name);
		final EditText content = new EditText(this);
		content.setHint(R.string.h12b_record_content);
		layout.addView(name);
		layout.addView(content);
		new AlertDialog.Builder(this).setTitle(R.string.h12b_record_new).setView(layout)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String n = name.getText().toString().trim();
						if (TextUtils.isEmpty(n)) {
							ToastUtil.showMessage(R.string.h12b_record_name);
							return;
						}
						saveRecord(n, content.getText().toString().trim());
					}
				}).show();
	}

	private void saveRecord(String name, String content) {
		showProgress();
		HttpResponse cb = new ReloadResponse();
		if (isDoctor) {
			HttpsConnect.getInstance().saveDoctorDocument("", name, content, mSickPhone, mDoctorPhone, cb);
		} else {
			HttpsConnect.getInstance().saveSickDocument("", name, content, mSickPhone, cb);
		}
	}

	/**
	 * 病历操作：查看附件、添加图片、录音、删除
	 */
	private void showRecordMenu(final MedicalRecord record) {
		mSelected = record;
		String[] items = { getString(R.string.h12b_record_view), getString(R.string.h12b_record_add_image),
				getString(R.string.h12b_record_add_audio), getString(R.string.delete) };
		new AlertDialog.Builder(this).setTitle(record.getTitle())
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							viewAttachments(record);
							break;
						case 1:
							Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
							pick.setType("image/*");
							startActivityForResult(pick, REQUEST_IMAGE);
							break;
						case 2:
							Intent rec = new Intent(RecordClampActivity.this, RecordActivity.class);
							rec.putExtra("index", 0);
							startActivityForResult(rec, REQUEST_RECORD);
							break;
						case 3:
							deleteRecord(record);
							break;
						default:
							break;
						}
					}
				}).show();
	}

	private void viewAttachments(MedicalRecord record) {
		if (record.getFiles() == null || record.getFiles().isEmpty()) {
			ToastUtil.showMessage(R.string.h12b_record_no_file);
			return;
		}
		Intent intent = new Intent(this, ReadAttachmentActivity.class);
		intent.putExtra("com.brinofen.rentarix.action_consult_medical_record_info", record);
		intent.putExtra("com.brinofen.rentarix.action_consult_mr_position", 0);
		startActivity(intent);
	}

	private void deleteRecord(MedicalRecord record) {
		showProgress();
		if (isDoctor) {
			HttpsConnect.getInstance().deleteDoctorDocument(record.getDocumentID(), new ReloadResponse());
		} else {
			HttpsConnect.getInstance().deleteSickDocument(record.getDocumentID(), new ReloadResponse());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null || mSelected == null) {
			return;
		}
		File file = null;
		if (requestCode == REQUEST_IMAGE && data.getData() != null) {
			file = copyToCache(data.getData());
		} else if (requestCode == REQUEST_RECORD && data.getStringExtra("path") != null) {
			file = new File(data.getStringExtra("path"));
		}
		if (file == null || !file.exists()) {
			ToastUtil.showMessage(R.string.h12b_upload_fail);
			return;
		}
		upload(file);
	}

	private File copyToCache(Uri uri) {
		try {
			File file = new File(getCacheDir(), "annex_" + System.currentTimeMillis() + ".jpg");
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			return file;
		} catch (Exception e) {
			LogUtil.e(TAG, "copy image " + e);
			return null;
		}
	}

	/**
	 * 上传附件到文件服务器
	 */
	private void upload(File file) {
		ParamsUpload params = new ParamsUpload(isDoctor);
		params.url = isDoctor ? SCRequest.COMMIT_DOCTOR_ATTACHMENT : SCRequest.COMMIT_SICK_ATTACHMENT;
		params.file = file;
		params.sickPhone = mSickPhone;
		params.doctorPhone = mDoctorPhone;
		params.documentId = mSelected.getDocumentID();
		showProgress();
		TransferUtil.uploadAnnex(params, new ProgressListener() {
			@Override
			public void transferred(long percent) {
			}

			@Override
			public void onRespone(final boolean isSuccess, String content, Exception e) {
				mHandler.post(new Runnable() {
					public void run() {
						dismissProgress();
						if (isSuccess) {
							queryRecords();
						} else {
							ToastUtil.showMessage(R.string.h12b_upload_fail);
						}
					}
				});
			}
		});
	}

	/**
	 * 保存、删除后刷新列表
	 */
	private class ReloadResponse implements HttpResponse {
		@Override
		public void onSuccess(SCRequest response) {
			String code = null;
			try {
				code = SCParser.getCode(response.getContent());
			} catch (Exception e) {
				LogUtil.e(TAG, "parse code " + e);
			}
			final boolean ok = SCParser.CODE_SUCCESS.equals(code);
			mHandler.post(new Runnable() {
				public void run() {
					dismissProgress();
					if (!ok) {
						ToastUtil.showMessage(R.string.save_fail);
					}
					queryRecords();
				}
			});
		}

		@Override
		public void onError(String error) {
			mHandler.post(new Runnable() {
				public void run() {
					dismissProgress();
					ToastUtil.showMessage(R.string.save_fail);
				}
			});
		}
	}

	private class RecordAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mRecords.size();
		}

		@Override
		public Object getItem(int position) {
			return mRecords.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(RecordClampActivity.this).inflate(R.layout.item_record_clamp,
						parent, false);
			}
			MedicalRecord record = mRecords.get(position);
			((TextView) convertView.findViewById(R.id.record_item_title)).setText(record.getTitle());
			((TextView) convertView.findViewById(R.id.record_item_content)).setText(record.getDescription());
			int files = record.getFiles() == null ? 0 : record.getFiles().size();
			((TextView) convertView.findViewById(R.id.record_item_time))
					.setText(getString(R.string.h12b_record_info, record.getCreateTime(), files));
			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			// 未注册
		}
		dismissProgress();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
