package com.brinofen.rentarix.ui.base;

import android.view.View;

/**
 * 双击消息内容时全屏预览
 */
public interface CCPDoubleClickPreviewListener {

	/**
	 * @return 是否已显示预览
	 */
	boolean postPreviewView(View v);
}
