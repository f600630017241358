/*
 * Runnable that makes a QR code image for voipid from a source bitmap through QRCodeUtil and
 * writes it as a PNG to a fixed folder on external storage, with a file name taken from url.
 * Nothing is done, and the callback is not called, when a file of that name already exists or no
 * bitmap was given. Otherwise, after writing, the optional callback gets success with the new
 * bitmap or an error, judged only by whether the file now exists.
 */
package com.brinofen.rentarix.consult.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.google.zxing.WriterException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 保存二维码图片线程
 *
 */

public class QRCodeThread implements Runnable{
	
	private String voipid ;//二维码，voip号
	private String url;//二维码图片的文件名
	private Context mContext = null;
	/**
	 * 保存二维码的路径
	 */
	@SuppressLint("SdCardPath")
	public static final String path = getNormalSDCardPath() + "/Brinofen/QRCode/";
	public static  String QRCodeDefaultName = "QRCodedefaultImage.png";//默认二维码标题
	private Bitmap mBitmap = null;//二维码的原图
	private QRCodeUtil mCodeUtil = null;
	
	private IQRCodeReturn codeReturn = null;

	public QRCodeThread(Context context,String url,Bitmap bitmap,String mcode) {
		mContext = context;
		this.url = getUrlHandle(url);
		this.mBitmap = bitmap;
		this.voipid = mcode;
		mCodeUtil = new QRCodeUtil();
	}
	
	
	
	public QRCodeThread(Context context, String urlp, Bitmap b, String string,
			IQRCodeReturn codeReturn) {
		mContext = context;
		this.url = getUrlHandle(urlp);
		this.mBitmap = b;
		this.voipid = string;
		mCodeUtil = new QRCodeUtil();
		this.codeReturn = codeReturn;
	}



	/**
	 * Keeps the last path segment and forces a .png ending, e.g. "a/b/photo.jpg" gives
	 * "photo.jpg", then "photo", then "photo.png", while "x.gif" gives "x.gif.png"; the default
	 * name gives "QRCodedefaultImage.png.png", and a null s throws NullPointerException.
	 */
	public static String getUrlHandle(String s){
		if (!s.equals(QRCodeDefaultName)) {
			s = s.substring(s.lastIndexOf("/") + 1);
			if (!s.endsWith(".png")) {
				s = s.substring(0, s.lastIndexOf(".jpg") >= 0 ? s.lastIndexOf(".jpg") : s.length());
				s += ".png";
			}
		}else{
			s = QRCodeDefaultName + ".png";
		}
		return s;
		
	}
	
	public void run(){
		createMkdirsFile(path);//创建目录
		// isSameFile only checks that a file with this name exists, like isFileExists.
		if(!isSameFile(path,url) && mBitmap != null){//判断本地是否已存在该二维码
			int[][] src = mCodeUtil.getPic(mBitmap);
			Bitmap de = null;
			try {
				// If encoding throws, de stays null, nothing is written, and the callback below
				// reports an error.
				de = mCodeUtil.cretaeBitmap(voipid, src);
			} catch (WriterException e) {
				e.printStackTrace();
			}
			if(de != null){
				ByteArrayOutputStream byos = new ByteArrayOutputStream();   
				// PNG is lossless, so the quality value 100 has no effect.
				de.compress(Bitmap.CompressFormat.PNG, 100, byos);
				byte[] png = byos.toByteArray();
				
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(new File(path + url));
					fos.write(png);
					fos.flush();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}finally{
					// Closing in finally releases the stream whether or not the write succeeded.
					if(fos != null)
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
				
			}
			
			if(codeReturn != null){
				// Success is judged by the file existing, not by the write having completed
				// without error.
				if(isFileExists(path, url)){
					codeReturn.onQRCodeSuccess(de);//回调保存成功
				}else{
					codeReturn.onQRCodeError();//回调保存失败
				}
			}
		}
	}
	
	public boolean isFilesExists(String path){
		File mFile = new File(path);
		return mFile.exists();
	}
	
	public boolean isFileExists(String path, String name){
		File f = new File(path + name);
		return f.exists();
	}
	
	/**
	 * 创建制定目录下的文件夹
	 * @param path
	 */
	public void createMkdirsFile(String path){
		File mFile = new File(path);
		if(!mFile.exists())
			mFile.mkdirs();
	}
	
	
	/** 
     * 获取手机内部数据目录的路径 
     * @return  
     */  
    public static String getPhoneCardPath() {                   
          // Returns the device's internal data directory, such as /data.
          return Environment.getDataDirectory().getPath();      
    }  
  
    /** 
     * 获取外置SD卡的存储路径 
     * @return 返回外置sd卡的存储路径 
     */  
    public static String getNormalSDCardPath(){  
          return Environment.getExternalStorageDirectory().getPath();  
    }  
	
	public boolean isSameFile(String path,String name){
		File mFile = new File(path + name);
		return mFile.exists();
	}

	public interface IQRCodeReturn{
		void onQRCodeSuccess(Bitmap bitmap);
		void onQRCodeError();
	}
}
