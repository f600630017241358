// Stand-in for the VoIP/IM cloud SDK's video renderer (org.webrtc.videoengine): makes the local preview view;
// with no video engine here nothing is drawn on it.
package org.webrtc.videoengine;

import android.content.Context;
import android.view.SurfaceView;

public class ViERenderer {

	public static SurfaceView CreateLocalRenderer(Context context) {
		return new SurfaceView(context);
	}
}
