/*
 * Listener called when the title bar's left button is clicked, with a button ID.
 */
package com.brinofen.rentarix.consult.cb;

/**
 * @description 标题栏左按钮事件监听
 */
public interface OnTitleBarLeftBtnClickListener {
	public void leftBtnClick(int btnID);
}
