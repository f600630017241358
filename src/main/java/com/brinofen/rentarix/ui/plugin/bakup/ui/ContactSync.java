/*
 * Lets the user back up or restore contacts once a password has been entered. A tap on either
 * button stores that button's id in mSyncType and opens a password dialog, and a non-empty
 * password is sent to ContactService.doValidateContactSync with this activity as the callback.
 * Replies return through onUpdateUI, which is chosen by request key: a true validation result
 * starts doSyncContact with the stored type, which opens the progress dialog held in mSyncDialog
 * and starts the upload preparation or the download. A prepared packet list goes on to the real
 * upload, and each completion key closes the progress dialog and shows a result dialog. onError
 * also closes the progress dialog and shows a failure dialog.
 */
package com.brinofen.rentarix.ui.plugin.bakup.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.core.ContactService;
import com.brinofen.rentarix.dialog.CCPAlertBuilder;
import com.brinofen.rentarix.dialog.CCPAlertDialog;
import com.brinofen.rentarix.dialog.CCPProgressDialog;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.backup.UploadPacket;
import com.brinofen.rentarix.ui.CASActivity;
import com.brinofen.rentarix.ui.base.DialogManager;
import com.brinofen.rentarix.utils.ProtocolUtil;
import com.brinofen.rentarix.utils.ToastUtil;

import java.util.LinkedList;

/**
 * 备份恢复联系人
 */
public class ContactSync extends CASActivity implements View.OnClickListener {

    /** UI */
    private TextView mSyncUpdateTips;

    /** data */
    private int mSyncType;
    /**
     * Set by each doSyncContact run and read by dismissSyncDialog, which checks for null and
     * isShowing, so closing it when no sync has started is harmless.
     */
    private CCPProgressDialog mSyncDialog;

    @Override
    protected void onUpdateUI(Document doc) throws Exception {
        // This key brings the packets built by doUploadContactsWithAllForPrepare; the list is
        // handed on for upload only while the network is connected.
        if ("201031".equals(doc.getRequestKey())) {
            if (ProtocolUtil.isNetConnected()) {
                @SuppressWarnings("unchecked")
                LinkedList<UploadPacket> tempList = (LinkedList<UploadPacket>) doc
                        .getObject();
                ContactService.getInstance().doUploadContactsWithAll(
                        ContactSync.this, tempList);
            }
        } else if ("201030".equals(doc
                .getRequestKey())) {
            // Upload finished: the progress dialog is closed before the result dialog, so the two
            // are not shown together.
            dismissSyncDialog();
            DialogManager.showDialog(ContactSync.this,
                    getString(R.string.c_sync_upload),
                    getString(R.string.c_sync_last_upload_result), false);
        } else if ("201032".equals(doc.getRequestKey())) {
            dismissSyncDialog();
            DialogManager.showDialog(ContactSync.this,
                    getString(R.string.c_sync_download),
                    getString(R.string.c_sync_last_download_result), false);
        } else if ("201033".equals(doc
                .getRequestKey())) {
            // The object must be a non-null Boolean, since unboxing a null throws a
            // NullPointerException.
            boolean result = (Boolean) doc.getObject();
            if (result) {
                // mSyncType still holds the button id stored at the tap, so the choice survives
                // the round trip of the password check.
                doSyncContact(mSyncType);
            } else {
                ToastUtil.showMessage(R.string.c_sync_pim_pwd_failed);
            }
        }
    }

    private void dismissSyncDialog() {
        if (mSyncDialog != null && mSyncDialog.isShowing()) {
            mSyncDialog.dismiss();
        }
    }

    @Override
    protected void releaseUIUpdated(Document doc) {
    }

    @Override
    public void onError(String errorCode, final Exception error) {
        dismissSyncDialog();
        super.onError(errorCode, error);
        // The failure dialog is posted with runOnUiThread so it is shown on the main thread
        // whichever thread delivers the error.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogManager.showDialog(ContactSync.this,
                        getString(R.string.app_tip),
                        getString(R.string.c_sync_fail), false);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.local_contact_sync;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDisplayShowHomeEnalbed(false);
        setActionBarTitle(R.string.c_sync_title);
        setOnBackMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                finish();
                return true;
            }
        });
        initViewResf();
    }

    private void initViewResf() {
        mSyncUpdateTips = (TextView) findViewById(R.id.c_sync_update_data);
        findViewById(R.id.c_sync_upload).setOnClickListener(this);
        findViewById(R.id.c_sync_download).setOnClickListener(this);
        mSyncUpdateTips.setText(R.string.fmt_contact_synchelper_brief_new);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.c_sync_upload:
            case R.id.c_sync_download:
                // Stores the view id itself, which doSyncContact later switches on; for example,
                // tapping download stores R.id.c_sync_download and leads to
                // doDownloadContactsWithAll.
                mSyncType = v.getId();
                checkClientPassword();
                break;
        }
    }

    private void checkClientPassword() {
        CCPAlertBuilder builder = new CCPAlertBuilder(this);
        builder.setTitle(R.string.c_sync_pwd_safe);
        View contentView = View.inflate(this, R.layout.sendrequest_dialog,
                null);
        TextView tip = (TextView) contentView.findViewById(R.id.sendrequest_tip);
        tip.setText(R.string.c_sync_pwd_hint);
        final EditText contentEdit = (EditText) contentView
                .findViewById(R.id.sendrequest_content);
        // Text class combined with the password variation masks the typed characters.
        contentEdit.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        builder.setPositiveButton(R.string.app_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideSoftKeyboard();
                        String pass = contentEdit.getText().toString();
                        // An empty password shows a tip dialog instead, and nothing is sent to the
                        // service.
                        if (checkPermission(pass)) {
                            ContactService.getInstance()
                                    .doValidateContactSync(ContactSync.this,
                                            pass);
                        }
                    }
                }).setNegativeButton(R.string.app_cancel, null);
        builder.setCustomView(contentView);
        CCPAlertDialog dialog = builder.create();
        dialog.show();
        DialogManager.putDialog(this, dialog);
    }

    /**
     * Upload runs in two steps: the prepare call answers under the packet key handled in
     * onUpdateUI, which then starts the upload itself, while download is a single call. An id that
     * matches neither case opens no dialog and starts nothing.
     */
    private void doSyncContact(int type) {
        switch (type) {
            case R.id.c_sync_upload:
                mSyncDialog = DialogManager.showProgressDialog(
                        ContactSync.this, "正在备份联系人", false, null);
                ContactService.getInstance().doUploadContactsWithAllForPrepare(
                        this);
                break;
            case R.id.c_sync_download:
                mSyncDialog = DialogManager.showProgressDialog(
                        ContactSync.this, "正在恢复联系人", false, null);
                ContactService.getInstance()
                        .doDownloadContactsWithAll(this);
                break;
        }
    }

    private boolean checkPermission(String pass) {
        boolean result = false;
        // TextUtils.isEmpty is true for null or a zero-length string; a password made only of
        // spaces still passes.
        if (TextUtils.isEmpty(pass)) {
            DialogManager.showDialog(this, getString(R.string.app_tip),
                    getString(R.string.verify_password_null_tip), false);
        } else {
            result = true;
        }
        return result;
    }
}
