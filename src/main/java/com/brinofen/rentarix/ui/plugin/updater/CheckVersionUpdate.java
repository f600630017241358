/*
 * Callback that Updater runs on the main thread after it has saved a newer version.
 */
package com.brinofen.rentarix.ui.plugin.updater;

/**
 * 检测到新版本 (新版本信息已写入注册信息)
 */
public interface CheckVersionUpdate {

	void onUpdateVersoin();
}
