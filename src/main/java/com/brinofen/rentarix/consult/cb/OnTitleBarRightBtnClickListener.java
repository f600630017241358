/*
 * Listener called when the title bar's right button is clicked, with a button ID.
 */
package com.brinofen.rentarix.consult.cb;

/**
 * @description 标题栏右按钮事件监听
 */
public interface OnTitleBarRightBtnClickListener {
	public void rightBtnClick(int btnID);
}
