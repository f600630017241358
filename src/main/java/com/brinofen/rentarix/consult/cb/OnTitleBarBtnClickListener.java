package com.brinofen.rentarix.consult.cb;

/**
 * @description 标题栏左右按钮事件监听
 */
public interface OnTitleBarBtnClickListener extends OnTitleBarLeftBtnClickListener, OnTitleBarRightBtnClickListener {

}
