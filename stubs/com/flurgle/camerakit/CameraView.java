// Stand-in for com.flurgle.camerakit.CameraView (CameraKit, not served; a camera is a device): keeps
// the settings the caller makes, reports open/close on start/stop, captureImage() delivers a JPEG
// frame of the view's current size, and a recording is written to the cache dir and delivered on stop.
package com.flurgle.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private CameraListener cameraListener = new CameraListener() {
    };
    private boolean started;
    /**
     * Facing, flash, method and zoom are only stored and never read, whereas CameraKit applies
     * them to the camera.
     */
    private int facing;
    private int flash;
    private int method;
    private int zoom;
    private File recording;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        cameraListener.onCameraOpened();
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        cameraListener.onCameraClosed();
    }

    public void setCameraListener(CameraListener cameraListener) {
        this.cameraListener = cameraListener;
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    public void setFlash(int flash) {
        this.flash = flash;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public void captureImage() {
        final byte[] jpeg = frame();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cameraListener.onPictureTaken(jpeg);
            }
        });
    }

    public void startRecordingVideo() {
        recording = new File(getContext().getCacheDir(), "video_" + System.currentTimeMillis() + ".mp4");
        try {
            FileOutputStream out = new FileOutputStream(recording);
            try {
                // The file gets one JPEG frame at once when recording starts, not recorded video.
                out.write(frame());
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void stopRecordingVideo() {
        if (recording == null) {
            return;
        }
        final File video = recording;
        recording = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cameraListener.onVideoTaken(video);
            }
        });
    }

    /**
     * One frame at the view's current size (1x1 before layout), as JPEG bytes.
     */
    private byte[] frame() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        // Each picture is a black frame of the view's size, not an image from a camera.
        new Canvas(bitmap).drawColor(Color.BLACK);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
