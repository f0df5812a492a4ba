// Callbacks BaseCameraFragment fires when camerakit delivers a photo or a video. Both do nothing
// here; ThreeWayContentActivity subclasses it and calls super first.
package com.briridex.content.generator.listeners;

import android.net.Uri;

import java.io.File;

public class BaseCameraFragmentListener {

    public void onVideoSaved(File video, Uri videoUri) {
    }

    public void onPhotoSaved(byte[] picture) {
    }
}
