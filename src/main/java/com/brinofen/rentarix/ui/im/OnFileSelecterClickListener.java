/*
 * Callback for a picked file, giving its path and an integer file type.
 */
package com.brinofen.rentarix.ui.im;

public interface OnFileSelecterClickListener {
	void onFileSelecter(String filePath,int fileType);
}
