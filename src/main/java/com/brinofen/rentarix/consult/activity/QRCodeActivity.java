/*
 * Shows a QR code card for the ConsultInfo passed in the intent, and closes at once if none
 * arrived. It downloads the head image first. For a non-doctor, the QR code encodes the value of
 * getVoipId() directly, with the head image in the middle. For a doctor, a GetWeiXinCode task
 * fetches a URL from the server and encodes that instead. The progress dialog opened in onCreate
 * is dismissed either in the download callback or through mHandler when the task ends; mHandler is
 * set to null in onDestroy, so a late task result is dropped.
 */
package com.brinofen.rentarix.consult.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.bean.ConsultInfo;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.cb.IImageDown;
import com.brinofen.rentarix.consult.util.ConsultImageUtil;
import com.brinofen.rentarix.consult.util.QRCodeUtil;
import com.brinofen.rentarix.consult.view.CustomProgressDialog;
import com.brinofen.rentarix.utils.ToastUtil;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * 二维码展示
 */
@NBSInstrumented
public class QRCodeActivity extends Activity {

    /**
     * Intent extra key under which callers put the Serializable ConsultInfo that onCreate reads.
     */
    public static final String TAGINTENT = "mConsultData";

    private ImageView qrcode_center, qrcode_head;
    private TextView qrcode_name, qrcode_name2, qrcode_hospital;
    /**
     * QR bitmap built in the non-doctor path: it is written in the download callback and read by
     * the Runnable that callback posts to the UI thread.
     */
    private Bitmap mBitmap;
    /**
     * Downloaded head image, reused as the picture in the middle of the QR code; GetWeiXinCode
     * replaces a null value with the doctor drawable.
     */
    private Bitmap headBitmap = null;
    private String mPhoto = null;
    private ConsultInfo mConsultInfo = null;
    private CustomProgressDialog mProgressDislog = null;

    /**
     * Receives results from GetWeiXinCode.onPostExecute: 0 dismisses the progress dialog, 1 shows
     * a generation-failure toast and closes the screen, and any other code is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    mProgressDislog.dismiss();
                    break;
                }
                case 1: {
                    ToastUtil.showMessage("二维码图片生成失败");
                    finish();
                    break;
                }
                default:
                    break;
            }
        }
    };


    @SuppressWarnings("unused")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);

        if (getIntent() != null) {
            mConsultInfo = (ConsultInfo) getIntent().getSerializableExtra(TAGINTENT);
        }
        // The dialog is shown before the null check, so each branch below is responsible for
        // dismissing it.
        mProgressDislog = CustomProgressDialog.createDialog(this, true);
        mProgressDislog.show();
        if (mConsultInfo != null) {
            mPhoto = mConsultInfo.getPhoto();
            qrcode_name = (TextView) findViewById(R.id.qrcode_name);
            qrcode_name2 = (TextView) findViewById(R.id.qrcode_name2);
            qrcode_hospital = (TextView) findViewById(R.id.qrcode_hospital);
            qrcode_center = (ImageView) findViewById(R.id.qrcode_center);
            qrcode_head = (ImageView) findViewById(R.id.qrcode_head);


            // Doctors get the name and hospital lines; everyone else gets only the second name
            // line and the default patient head image until the download completes.
            if (mConsultInfo.isDoctor()) {
                qrcode_name.setVisibility(View.VISIBLE);
                qrcode_hospital.setVisibility(View.VISIBLE);
                qrcode_name2.setVisibility(View.GONE);
                qrcode_name.setText(mConsultInfo.getName());
                qrcode_hospital.setText(mConsultInfo.getHosName());
            } else {
                qrcode_name.setVisibility(View.GONE);
                qrcode_hospital.setVisibility(View.GONE);
                qrcode_name2.setVisibility(View.VISIBLE);
                qrcode_name2.setText(mConsultInfo.getName());
                qrcode_head.setImageResource(R.drawable.patient_man);
            }

            // Both branches post their view changes with runOnUiThread, so this callback is not
            // assumed to arrive on the UI thread.
            ConsultImageUtil.downLoad(mPhoto, new IImageDown() {
                @Override
                public void onDownload(String url, final Bitmap img) {
                    headBitmap = img;
                    if (!mConsultInfo.isDoctor()) {
                        QRCodeUtil qrCodeUtil = new QRCodeUtil();
                        // For a non-doctor the QR content is the id itself, so no server call is
                        // made and the dialog is dismissed in the Runnable below.
                        mBitmap = qrCodeUtil.getQrcode(mConsultInfo.getVoipId(), headBitmap, true);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDislog.dismiss();
                                if (img == null) {
                                    // A null image means the download produced nothing, so a fixed
                                    // placeholder is shown instead.
                                    qrcode_head.setImageResource(R.drawable.consult_masses);
                                } else {
                                    qrcode_head.setImageBitmap(img);
                                }
                                qrcode_center.setImageBitmap(mBitmap);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (img == null) {
                                    qrcode_head.setImageResource(R.drawable.consult_doctor);
                                } else {
                                    qrcode_head.setImageBitmap(img);
                                }
                                // A doctor's QR content comes from the server; the dialog stays up
                                // until onPostExecute sends message 0.
                                new GetWeiXinCode().execute();
                            }
                        });
                    }

                }
            });
        } else {
            // Without ConsultInfo there is nothing to encode, so the dialog just shown is closed
            // together with the screen.
            mProgressDislog.dismiss();
            finish();
        }
    }


    /**
     * 从服务器获取二维码链接并生成二维码图片
     */
    class GetWeiXinCode extends AsyncTask<String, Integer, Bitmap> {

        /**
         * Runs off the UI thread and returns the QR bitmap, or null on any failure. A non-2xx
         * status makes getInputStream throw, an empty body makes the JSONObject constructor throw,
         * and a missing url skips encoding; any exception is caught and logged.
         */
        @Override
        protected Bitmap doInBackground(String... url) {

            // Guarantees the QR code a centre image even when the head download returned nothing.
            if (headBitmap == null) {
                headBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.consult_doctor);
            }
            QRCodeUtil qrCodeUtil = new QRCodeUtil();
            try {
                String requestUrl = SCRequest.SERVER_ADDRESS + "icallpm/message/icall/qrcode/" + mConsultInfo.getVoipId();
                // over HttpURLConnection, as the app's other requests go (the bundled Apache client fails on HTTPS here)
                HttpURLConnection conn = (HttpURLConnection) NBSInstrumentation.openConnection(new URL(requestUrl).openConnection());
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestProperty("Content-Type",
                        "application/json;charset=utf-8");
                conn.getResponseCode();
                // The \A delimiter makes the whole stream a single token, so next() returns the
                // full body; an empty stream gives the empty string instead.
                Scanner scanner = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
                String retSrc = scanner.hasNext() ? scanner.next() : "";
                scanner.close();
                JSONObject jsonObject = new JSONObject(retSrc);
                if (jsonObject != null && mHandler != null) {
                    // optString returns an empty string for a missing key, which the isEmpty check
                    // then treats as failure.
                    String qrcdurl = jsonObject.optString("url");
                    if (!TextUtils.isEmpty(qrcdurl)) {
                        Bitmap bit = qrCodeUtil
                                .getQrcode(qrcdurl, headBitmap, true);
                        return bit;
                    }


                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;

        }

        /**
         * Runs on the UI thread and does nothing once onDestroy has nulled mHandler. Message 0
         * dismisses the dialog in both outcomes, and a null bitmap also sends message 1.
         */
        protected void onPostExecute(Bitmap bit) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(0);
                if (bit != null) {
                    qrcode_center.setImageBitmap(bit);
                } else {
                    mHandler.sendEmptyMessage(1);
                }
            }
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onPostExecute checks this field, so a task that finishes after destruction neither
        // touches views nor sends messages.
        mHandler = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports this screen's start and stop to the instrumentation agent's application state
        // monitor.
        NBSApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        NBSApplicationStateMonitor.getInstance().activityStopped();
    }
}
