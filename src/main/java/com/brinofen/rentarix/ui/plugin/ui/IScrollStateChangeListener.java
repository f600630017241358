package com.brinofen.rentarix.ui.plugin.ui;

/**
 * 列表滚动状态变化 (滚动时暂停加载图片)
 */
public interface IScrollStateChangeListener {

	/**
	 * @param scrolling 是否正在滚动
	 */
	void onScrollStateChanged(boolean scrolling);
}
