package com.brinofen.rentarix.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.brinofen.rentarix.core.io.FileAccessor;
import com.brinofen.rentarix.core.platformtools.BitmapUtil;
import com.brinofen.rentarix.core.platformtools.FileOperation;
import com.brinofen.rentarix.model.im.ImgInfo;
import com.brinofen.rentarix.utils.ImageUtil;
import com.brinofen.rentarix.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 图片消息的本地图片(imginfo 表): 消息 msgId -> 原图、缩略图文件名 (在 FileAccessor.IMESSAGE_IMAGE 下)
 */
public class ImgInfoStorage extends AbstractSQLManager {

	private static final String TAG = LogUtil.getLogUtilsTag(ImgInfoStorage.class);
	private static final String TABLE = TableManage.TABLES_NAME_IMGINFO;
	/** 消息的 FILE_PATH 为 THUMBNAIL://msgId 时图片在本表 */
	private static final String THUMBNAIL = "THUMBNAIL://";
	/**
	 * Largest width and height, in pixels, passed to extractThumbNail for the thumbnail.
	 */
	private static final int THUMB_SIDE = 200;

	private static ImgInfoStorage mInstance;

	public static ImgInfoStorage getInstance() {
		if (mInstance == null) {
			mInstance = new ImgInfoStorage();
		}
		return mInstance;
	}

	private ImgInfoStorage() {
		super();
	}

	@Override
	protected void createTable(SQLiteDatabase db) {

	}

	/**
	 * 待发送的图片: 压缩成原图并生成缩略图
	 * @param filePath 选中的图片
	 * @return 图片信息, 发送后 setMsglocalid 再 insertImageInfo; 图片不可读时为 null
	 */
	public ImgInfo createImgInfo(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return null;
		}
		// The current time is hashed together with the path, so picking the same file twice gives
		// two separate file pairs rather than overwriting the first.
		String name = FileAccessor.getFileNameMD5((filePath + System.currentTimeMillis()).getBytes());
		return buildImgInfo(filePath, name);
	}

	/**
	 * 收到的图片下载完成: 生成原图与缩略图
	 * @param msgId 消息id
	 * @param path 下载的图片
	 */
	public ImgInfo getThumbImgInfo(String msgId, String path) {
		// The name is derived from the message id alone, so building again for the same message
		// writes over the same two files.
		ImgInfo info = buildImgInfo(path, FileAccessor.getFileNameMD5(String.valueOf(msgId).getBytes()));
		if (info != null) {
			info.setMsglocalid(msgId);
		}
		return info;
	}

	/**
	 * Steps run in a fixed order: create folders, compress src into the full image, then cut the
	 * thumbnail from that compressed file rather than from src. Any null bitmap or exception
	 * returns null, so the caller never gets an info whose files were not written.
	 */
	private ImgInfo buildImgInfo(String src, String name) {
		String bigName = name + ".jpg";
		String thumbName = name + "_thumb.jpg";
		String bigPath = FileOperation.getFileUrlByFileName(FileAccessor.IMESSAGE_IMAGE, bigName);
		String thumbPath = FileOperation.getFileUrlByFileName(FileAccessor.IMESSAGE_IMAGE, thumbName);
		try {
			new File(bigPath).getParentFile().mkdirs();
			new File(thumbPath).getParentFile().mkdirs();
			Bitmap big = ImageUtil.zipChattingImage(src, bigPath);
			if (big == null) {
				LogUtil.e(TAG, "buildImgInfo: can't read " + src);
				return null;
			}
			// Only the file on disk is needed from here on, so the decoded pixels are released
			// before the thumbnail is decoded.
			big.recycle();
			Bitmap thumb = BitmapUtil.extractThumbNail(bigPath, THUMB_SIDE, THUMB_SIDE, false);
			if (thumb == null) {
				return null;
			}
			// Quality 80 JPEG.
			BitmapUtil.saveBitmapToImage(thumb, 80, Bitmap.CompressFormat.JPEG, thumbPath, true);
		} catch (Exception e) {
			LogUtil.e(TAG, "buildImgInfo " + e.toString());
			return null;
		}
		// StoredImgInfo is used because insertImageInfo accepts no other ImgInfo type. Only bare
		// file names are kept; readers join them with IMESSAGE_IMAGE.
		ImgInfo info = new StoredImgInfo();
		info.setBigImgPath(bigName);
		info.setThumbImgPath(thumbName);
		return info;
	}

	/**
	 * 保存图片信息
	 * @return 行号, 失败为 -1
	 */
	public long insertImageInfo(ImgInfo info) {
		// A plain ImgInfo, a null info, or one whose setMsglocalid was never called gives no msgId
		// and returns -1 without touching the database.
		String msgId = info instanceof StoredImgInfo ? ((StoredImgInfo) info).msgId : null;
		if (info == null || TextUtils.isEmpty(msgId)) {
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put("msglocalid", msgId);
		values.put("bigImgPath", info.getBigImgPath());
		values.put("thumbImgPath", info.getThumbImgPath());
		try {
			return sqliteDB().insert(TABLE, null, values);
		} catch (Exception e) {
			LogUtil.e(TAG, "insertImageInfo " + e.toString());
		}
		return -1;
	}

	/**
	 * 消息的图片信息, 没有时为 null
	 */
	public ImgInfo getImgInfo(String msgId) {
		if (TextUtils.isEmpty(msgId)) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = sqliteDB().query(TABLE, new String[] { "bigImgPath", "thumbImgPath" }, "msglocalid = ?",
					new String[] { msgId }, null, null, null);
			// Only the first matching row is read if a message id appears more than once.
			if (cursor != null && cursor.moveToFirst()) {
				ImgInfo info = new StoredImgInfo();
				info.setMsglocalid(msgId);
				info.setBigImgPath(cursor.getString(0));
				info.setThumbImgPath(cursor.getString(1));
				return info;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "getImgInfo " + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * 聊天列表中的缩略图
	 * @param fileLocalPath 消息的本地路径 (THUMBNAIL://msgId 或图片文件)
	 * @param density 缩略图所按的屏幕密度
	 */
	public Bitmap getThumbBitmap(String fileLocalPath, float density) {
		if (TextUtils.isEmpty(fileLocalPath)) {
			return null;
		}
		String path = fileLocalPath;
		if (fileLocalPath.startsWith(THUMBNAIL)) {
			ImgInfo info = getImgInfo(fileLocalPath.substring(THUMBNAIL.length()));
			if (info == null) {
				return null;
			}
			path = FileOperation.getFileUrlByFileName(FileAccessor.IMESSAGE_IMAGE, info.getThumbImgPath());
		}
		// The path can be null when no thumbnail name was stored. Checking that the file exists
		// avoids a logged exception for images that were not downloaded yet.
		if (path == null || !new File(path).exists()) {
			return null;
		}
		try {
			return BitmapUtil.decodeStream(new FileInputStream(path), density);
		} catch (Exception e) {
			LogUtil.e(TAG, "getThumbBitmap " + e.toString());
		}
		return null;
	}

	/** 本表的图片信息: 记下所属消息 */
	private static class StoredImgInfo extends ImgInfo {
		String msgId;

		@Override
		public void setMsglocalid(String msglocalid) {
			super.setMsglocalid(msglocalid);
			msgId = msglocalid;
		}
	}
}
