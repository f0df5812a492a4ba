// Stand-in for com.flurgle.camerakit.CameraListener (CameraKit, not served; a camera is a device):
// callbacks that CameraView reports to, each a no-op by default.
package com.flurgle.camerakit;

import android.graphics.YuvImage;

import java.io.File;

public abstract class CameraListener {

    public void onCameraOpened() {
    }

    public void onCameraClosed() {
    }

    public void onPictureTaken(byte[] jpeg) {
    }

    public void onPictureTaken(YuvImage yuv) {
    }

    public void onVideoTaken(File video) {
    }
}
