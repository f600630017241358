// Stand-in for the VoIP/IM cloud SDK's video engine (com.CCP.phone): one camera of the phone, as
// Device.getCameraInfo lists it (index: the camera id; caps: its preview sizes).
package com.CCP.phone;

public class CameraInfo {

	public static class CameraCapability {
		public int width;
		public int height;
	}

	public int index;

	public CameraCapability[] caps;
}
