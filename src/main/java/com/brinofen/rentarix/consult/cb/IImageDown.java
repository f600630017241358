/*
 * Callback receiving a downloaded Bitmap together with the URL it came from.
 */
package com.brinofen.rentarix.consult.cb;

import android.graphics.Bitmap;

/**
 * @description 图片下载完成
 */
public interface IImageDown {
	public void onDownload(String url, Bitmap b);
}
