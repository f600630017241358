/*
 * Listener for a selector control: a selection with its dialog, a cancel, and item changes.
 */
package com.brinofen.rentarix.consult.cb;

/**
 * @description 选择控件事件监听
 */
public interface OnSelectorEventListener {
	public void onSelected(Object result, Object dialog);

	public void onCancel();

	public void onItemChanged(String value);
}
