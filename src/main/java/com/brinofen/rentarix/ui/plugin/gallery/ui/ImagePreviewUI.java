/*
 * Shows one image whose file path arrives in the "path" intent extra. onCreate sets the title,
 * icon and menu items, then calls initViewUI. initViewUI decodes the bitmap on a worker thread and
 * sends message 0 to mHandler, which puts the bitmap into mImageView on the main thread. The
 * bitmap field is shared by the worker thread, the handler and the finish button. The finish
 * button reports RESULT_OK with a preview-selected flag. The back item closes without setting a
 * result, so the caller gets Android's default RESULT_CANCELED.
 */
package com.brinofen.rentarix.ui.plugin.gallery.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.widget.ImageView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.ui.CASActivity;
import com.brinofen.rentarix.ui.plugin.ActionMenuItem;
import com.brinofen.rentarix.ui.plugin.gallery.model.MediaManager;
import com.brinofen.rentarix.ui.preference.CCPPreferenceSettings;

/**
 * 图像预览界面
 */
public class ImagePreviewUI extends CASActivity {
    

    @Override
    protected int getLayoutId() {
        return R.layout.image_gallery_plugin_item;
    }

    @Override
    protected void onUpdateUI(Document downObj) throws Exception {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.app_title_image_preview);
        setActionBarIcon(R.drawable.icon_ihu_tag);
        
        setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                finish();
                return false;
            }
        });
        // The finish button returns a boolean true extra under the SETTINGS_PREVIEW_SELECTED id,
        // which lets the caller tell it apart from a back press.
        setActionMenuItem(0,
                getString(R.string.app_finish),
                new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                try {
                    Intent intent = new Intent();
                    intent.putExtra(CCPPreferenceSettings.SETTINGS_PREVIEW_SELECTED.getId(), true);
                    setResult(Activity.RESULT_OK, intent);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        // The drawable is cleared before recycle so the ImageView never tries to
                        // draw a recycled bitmap.
                        mImageView.setImageDrawable(null);
                        bitmap.recycle();
                        bitmap = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
                return true;
            }
        }, ActionMenuItem.ActionType.ACTION_TYPE_BUTTON);
        initViewUI();
    }

    private Bitmap bitmap;
    
    private ImageView mImageView;
    
    private void initViewUI() {
        Intent intent = getIntent();
        if(intent != null){
            final String path = intent.getStringExtra("path");
            mImageView = (ImageView) findViewById(R.id.image);
            // Decoding runs off the main thread. The message is sent only after the bitmap field
            // is assigned, so the handler reads the finished result.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    bitmap = MediaManager.getSuitableBitmap(path);
                    mHandler.sendEmptyMessage(0);
                }
            }).start();
        }
    }
    
    /**
     * A Handler built without a Looper binds to the thread that creates it. This field is
     * initialised while the activity is being constructed on the main thread, so handleMessage may
     * touch views. Only message 0 is acted on.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                mImageView.setImageBitmap(bitmap);
                mImageView.invalidate();
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
}
