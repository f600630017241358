/*
 * Loads a picture from a path stored in preferences, decodes it within a 720×1280 bound, rotates
 * it by the degree ImageUtil reads from the file, and shows it in the crop view. It then saves
 * that rotated copy as a JPEG whose name is derived from the current time. A second path, started
 * by addImageAsync, runs addImage on a new thread. That path builds a ChattingImage from a Uri and
 * stores its size in mWidth and mHeight. It then checks those fields against fixed limits. If they
 * are too large, it hands the Uri to BitmapUtil.resizeImageAsync, whose callback puts the result
 * into mCropImage.
 */
package com.brinofen.rentarix.ui.tools;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.core.io.FileAccessor;
import com.brinofen.rentarix.core.platformtools.BitmapUtil;
import com.brinofen.rentarix.dialog.CCPProgressDialog;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.ui.CASActivity;
import com.brinofen.rentarix.ui.base.DialogManager;
import com.brinofen.rentarix.ui.im.utils.ChattingSizeException;
import com.brinofen.rentarix.ui.plugin.ActionMenuItem;
import com.brinofen.rentarix.ui.preference.CCPPreferenceSettings;
import com.brinofen.rentarix.ui.preference.CCPPreferences;
import com.brinofen.rentarix.utils.ImageUtil;
import com.brinofen.rentarix.utils.LogUtil;

import java.io.IOException;

public class CropImageUI extends CASActivity {

    private ImageView mCropImage;
    private CropImageView mCropImageView;
    private LinearLayout mCropImageAjusterSelect, mCropImageFunctionBar;
    private Button mCropImageFunctionButton;
    /** 输入图片的路径 */
    public static final String EXTRA_PATH = "image_path";
    /** 输出图片的文件句柄 */
    private static final String EXTRA_URI = "image_uri";
    private Bitmap extractThumbNail;
    /**
     * Pixel size of the image last read by initModelFromUri; addImage reads these through
     * checkContentRestriction right after setting them.
     */
    private int mWidth, mHeight;
    CCPProgressDialog dialog;

    protected void onUpdateUI(Document data) throws Exception {

    }

    protected int getLayoutId() {

        return R.layout.cropimage_new;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound first, because handleIntent draws into mCropImageView and would
        // otherwise hit a null field.
        initViewUI();
        setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                finish();
                return false;
            }
        });

        handleIntent();

        setActionMenuItem(0, getString(R.string.app_finish), new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                return false;
            }

        }, ActionMenuItem.ActionType.ACTION_TYPE_BUTTON);

    }

    private void handleIntent() {

        // The source path comes from a stored preference, falling back to that setting's default
        // value, not from the launching intent.
        String path = CCPPreferences.getSharedPreferences().getString(CCPPreferenceSettings.SETTINGS_CROPIMAGE_OUTPUTPATH.getId(),
                (String) CCPPreferenceSettings.SETTINGS_CROPIMAGE_OUTPUTPATH.getDefaultValue());

        int degree = ImageUtil.readPictureDegree(path);

        // Decoding within a 720×1280 bound limits memory before the bitmap is rotated.
        Bitmap out = BitmapUtil.extractThumbNail(path, 720, 1280, false);

        Bitmap degreeBitmap = BitmapUtil.degreeBitmap(out, degree);
        // The minimum width follows the rotated bitmap, so a 90-degree turn swaps which side of
        // the original sets it.
        mCropImageView.setMinimumWidth(degreeBitmap.getWidth());
        mCropImageView.setImageBitmap(degreeBitmap);

        // The timestamp has one-second resolution and is then hashed by
        // FileAccessor.getFileNameMD5 to form the .jpg name.
        String dt = DateFormat.format("yyyy-MM-dd-HH-mm-ss", System.currentTimeMillis()).toString();

        String fileName = FileAccessor.getFileNameMD5(dt.getBytes()) + ".jpg";

        try {
            // Writes the rotated bitmap as a JPEG at quality 60 into the IMESSAGE_IMAGE folder. A
            // failed write is only printed, and the screen still shows the image.
            BitmapUtil.saveBitmapToImage(degreeBitmap, 60, Bitmap.CompressFormat.JPEG, FileAccessor.IMESSAGE_IMAGE + "/" + fileName, false);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void initViewUI() {
        mCropImageAjusterSelect = (LinearLayout) findViewById(R.id.cropimage_ajuster_select);
        mCropImageFunctionBar = (LinearLayout) findViewById(R.id.cropimage_function_bar);
        mCropImageFunctionButton = (Button) findViewById(R.id.cropimage_function_btn);
        mCropImageView = (CropImageView) findViewById(R.id.cropimage_origin_iv);
        mCropImage = (ImageView) findViewById(R.id.cropimage_iv);
        // The adjust selector and the function bar start hidden.
        mCropImageAjusterSelect.setVisibility(View.GONE);
        mCropImageFunctionBar.setVisibility(View.GONE);
    }

    /**
     * Passed to BitmapUtil.resizeImageAsync on the oversize path.
     */
    private final Handler mAttachmentEditorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };

    private final BitmapUtil.ResizeImageResultCallback mResizeImageCallback = new BitmapUtil.ResizeImageResultCallback() {
        // A null result leaves the preview unchanged; otherwise the decoded bytes replace the
        // bitmap in mCropImage.
        public void onResizeResult(byte[] result) {
            if (result != null) {
             
                Bitmap newResult = ImageUtil.byteToBitmap(result);
                mCropImage.setImageBitmap(newResult);
            }
        }

    };


    /**
     * Shows the progress dialog on the calling thread, then runs addImage on a new thread so that
     * decoding stays off that thread.
     */
    private void addImageAsync(final Uri uri) {
        dialog = DialogManager.showProgressDialog(this,"",null);
        new Thread(new Runnable() {
            public void run() {
                addImage(uri);
            }
        }).start();
    }

    private void addImage(Uri uri) {

        try {
            // Must come before the check, since it fills mWidth and mHeight, which
            // checkContentRestriction reads.
            ChattingImage image = initModelFromUri(uri);

                checkContentRestriction(mHeight, mWidth); // throws

                image.getResizedImageAsPart(400,800,1024000);

        } catch (ChattingSizeException e) {
            LogUtil.v("this image is to large...");
            e.printStackTrace();
            BitmapUtil.resizeImageAsync(getApplicationContext(), uri, mAttachmentEditorHandler,
                    mResizeImageCallback);
            
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * @throws ChattingSizeException if the image exceeds the allowed size
     */
    private boolean checkContentRestriction(int mHeight, int mWidth) {
        // First rule: the width must be at most 720 and the height at most 1280.
        if (mHeight > 1280 || mWidth > 720) {
         
            throw new ChattingSizeException("image size too large.");
        }
        
        // The second rule caps the area at 102400 pixels and is the stricter one. For example,
        // 400×300 passes the side limits but gives 120000 and throws, while 320×320 gives exactly
        // 102400 and passes.
        if (mHeight * mWidth > 102400){
            throw new ChattingSizeException("image size too large.");
        }
        return true;
    }

    private ChattingImage initModelFromUri(Uri uri) throws Exception {
        ChattingImage image = new ChattingImage(getApplicationContext(), uri);
    
        String mSrc = image.getSrc();
       
        // These fields are filled here as a side effect and are shared with addImage.
        mWidth = image.getWidth();
        mHeight = image.getHeight();
        LogUtil.v("New image created: mSrc=" + mSrc + " mUri=" + uri);
        return image;
    }

}
