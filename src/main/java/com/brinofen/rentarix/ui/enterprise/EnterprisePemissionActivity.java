/*
 * EnterprisePemissionActivity itself has no layout or reply handling. Its nested fragment shows
 * the user's enterprise membership state, using the company-invite code "0" to "3" from
 * Global.clientInfo(). The fragment lets an invited user confirm the invitation and lets other
 * users query the status again. Each request shows a progress dialog, and the reply arrives in
 * onUpdateUI. There the result is written to SQLite, the auth info is re-read into CASApplication,
 * the view is redrawn and the host's OnEnterpriseInit is called. An invite broadcast also triggers
 * a redraw.
 */
package com.brinofen.rentarix.ui.enterprise;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.rentarix.CASApplication;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.core.ContactService;
import com.brinofen.rentarix.dialog.CCPProgressDialog;
import com.brinofen.rentarix.model.ClientAuthInfo;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.enterprise.EnterpriseAuditStatus;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.ui.BaseFragment;
import com.brinofen.rentarix.ui.CASActivity;
import com.brinofen.rentarix.ui.LauncherUI;
import com.brinofen.rentarix.utils.Global;

/**
 * @ClassName: EnterprisePemissionActivity
 */
public class EnterprisePemissionActivity extends CASActivity {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void onUpdateUI(Document doc) throws Exception {

    }

    public static class EnterprisePemissionFragment extends BaseFragment implements View.OnClickListener {

        private LinearLayout mConpanyContent;

        private TextView mCompanyName;

        private TextView mConfimTips;

        private TextView mContactAdmin;

        private Button mConfimBtn;

        /**
         * 企业未认证
         */
        public final static String TYPE_NON_ENTERPRISE = "0";

        /**
         * 等待确认加入企业
         */
        public final static String TYPE_ENTERPRISE_INVITED = "1";

        /**
         * 等待企业确认
         */
        public final static String TYPE_WAIT_ENTERPRISE_CONFIM = "2";

        /**
         * 已加入企业
         */
        public final static String TYPE_ENTERPRISE_BELONG = "3";

        private CCPProgressDialog mProgressDialog;

        private String mFrom;

        private ImageView mEmpty;

        private Button mRetry;

        private boolean isActivityCreate = false;

        @Override
        protected int getLayoutId() {
            return R.layout.enterprise_pemission;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Requires the fragment to be created with an arguments Bundle. A missing "from"
            // leaves mFrom null, and only the value "book" changes the empty-state image.
            mFrom = getArguments().getString("from");
        }

        /**
         * Set in onAttach only when the host is not a LauncherUI; otherwise it stays null.
         */
        public OnDepartmentClickListener mDepartmentPermissListener;

        @Override
        protected void onUpdateUI(Document doc) throws Exception {
            // Closed before the key checks, so a reply with any other key still dismisses the
            // dialog and is otherwise ignored.
            closeProgress();

            if ("101017".equals(doc.getRequestKey())) {

                // Sets COMPANYINVITE to "2", the same value as TYPE_WAIT_ENTERPRISE_CONFIM, before
                // the auth info is re-read. handleView then shows the waiting-for-confirmation
                // state.
                SQLiteManager.getInstance().updateClientAuthInfoOption("COMPANYINVITE", "2");
                ClientAuthInfo info = SQLiteManager.getInstance().queryClientAuthInfo();
                CASApplication.getInstance().setClientAuthInfo(info);

                handleView();
                mDepartmentPermissListener.OnEnterpriseInit();
            } else if ("201029".equals(doc.getRequestKey()) && doc instanceof EnterpriseAuditStatus) {
                SQLiteManager.getInstance()
                        .doUpdateEnterpriseAuditStatus((EnterpriseAuditStatus) doc);
                ClientAuthInfo info = SQLiteManager.getInstance().queryClientAuthInfo();
                CASApplication.getInstance().setClientAuthInfo(info);

                handleView();
                mDepartmentPermissListener.OnEnterpriseInit();
            }
        }

        @Override
        public void onError(String requestKey, Exception error) {
            super.onError(requestKey, error);
            // Both the inherited connection progress and this fragment's own dialog are closed, so
            // a failed request does not leave a spinner on screen.
            closeConnectionProgress();
            closeProgress();
        }

        /**
         * The field is cleared only when the dialog is showing. showProgress always replaces it
         * with a new dialog.
         */
        public void closeProgress() {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }

        public void showProgress() {
            mProgressDialog = CCPProgressDialog.showCCPProgressDialog(getActivity(),
                    getString(R.string.progress_text_2), true, 0, null);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            if (!isActivityCreate) {
                initResource();
                handleView();
                // Registers for the same action string that handleReceiver checks, so an invite
                // broadcast redraws the state.
                registerReceiver(new String[] {
                        "com.brinofen.rentarix.intent.CASIntent.INTENT_ENTERPRISE_INVITE"
                });
            }
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // LauncherUI hosts are exempt; any other host must implement OnDepartmentClickListener
            // or attaching fails with a ClassCastException naming the host.
            if (!(activity instanceof LauncherUI)) {
                try {
                    mDepartmentPermissListener = (OnDepartmentClickListener) activity;
                } catch (ClassCastException e) {
                    throw new ClassCastException(activity.toString()
                            + " must implement OnDepartmentClickListener");
                }
            }
        }

        private void initResource() {
            mConpanyContent = (LinearLayout) findViewById(R.id.company_content);
            mCompanyName = (TextView) findViewById(R.id.company_name);
            mConfimTips = (TextView) findViewById(R.id.confim_tips);
            mContactAdmin = (TextView) findViewById(R.id.contact_admin);
            mConfimBtn = (Button) findViewById(R.id.confim_btn);
            mConfimBtn.setOnClickListener(this);
            mEmpty = (ImageView) findViewById(R.id.company_empty_bg);
            mRetry = (Button) findViewById(R.id.enterprise_retry_invite);

            if ("book".equals(mFrom)) {
                mEmpty.setBackgroundResource(R.drawable.enterprise_book_no_join);
            }
        }

        private void handleView() {
            ClientAuthInfo info = Global.clientInfo();

            // Retry is shown by default and hidden only in the invited state. Its listener is set
            // again on every redraw.
            mRetry.setVisibility(View.VISIBLE);
            mRetry.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    doRetry();
                }

            });

            // Example: code "0" hides the company block and shows the contact-admin text and the
            // empty image. "1" shows the confirm button and invite tips, "2" hides the button and
            // shows the verify tips. Any other value, such as "3", leaves the button and tips as
            // they were.
            if (TYPE_NON_ENTERPRISE.equals(info.getCompanyInvite())) {
                mConpanyContent.setVisibility(View.GONE);
                mContactAdmin.setVisibility(View.VISIBLE);
                mEmpty.setVisibility(View.VISIBLE);
            } else {
                mConpanyContent.setVisibility(View.VISIBLE);
                mContactAdmin.setVisibility(View.GONE);
                mEmpty.setVisibility(View.GONE);
                if (TYPE_ENTERPRISE_INVITED.equals(info.getCompanyInvite())) {
                    mConfimBtn.setVisibility(View.VISIBLE);
                    mConfimTips.setText(R.string.enterprise_invite_tips);
                    mRetry.setVisibility(View.GONE);
                } else if (TYPE_WAIT_ENTERPRISE_CONFIM.equals(info.getCompanyInvite())) {
                    mConfimBtn.setVisibility(View.GONE);
                    mConfimTips.setText(R.string.examine_verify_in_enterprise);
                }

            }
            // The company name is set for every state, including "0", where its block is hidden.
            mCompanyName.setText(info.getCompanyName());
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.confim_btn: {
                    showProgress();
                    // Sends the company id from the current client info together with the argument
                    // 1; the reply is handled in onUpdateUI.
                    ContactService.getInstance().doConfirmInvite(this, Global.clientInfo().getCompanyId(), 1);
                    break;
                }
            }
        }

        public void doRetry() {
            showProgress();
            // Re-queries the enterprise status; a reply of type EnterpriseAuditStatus is stored
            // and redrawn in onUpdateUI.
            ContactService.getInstance().doGetComStatus(this);
        }

        @Override
        protected void handleReceiver(Context context, Intent intent) {
            super.handleReceiver(context, intent);
            if ("com.brinofen.rentarix.intent.CASIntent.INTENT_ENTERPRISE_INVITE".equals(intent.getAction())) {
                handleView();
            }
        }

    }
}
