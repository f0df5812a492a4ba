package com.briridex.content.generator.listeners;

import android.net.Uri;

import java.io.File;

/**
 * Callbacks BaseCameraFragment fires when camerakit delivers a photo or a video. Both do nothing
 * here; ThreeWayContentActivity subclasses it and calls super first.
 */
public class BaseCameraFragmentListener {

    public void onVideoSaved(File video, Uri videoUri) {
    }

    public void onPhotoSaved(byte[] picture) {
    }
}
