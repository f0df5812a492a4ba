package com.briridex.content.generator.utils;

import android.net.Uri;

import java.io.File;

/**
 * The process-wide holder of the content the three-way composer produced (type, text, photo bytes
 * or file, video file and Uri) and of the measured height of its bottom bar.
 */
public class Constants {
    private static final Constants instance = new Constants();

    private ContentType type;
    private String text;
    private byte[] picture;
    private File pictureFile;
    private File video;
    private Uri videoUri;
    // Height of the bottom bar in pixels; 0 means not measured yet.
    private int bottomMargin;

    private Constants() {
    }

    public static Constants getInstance() {
        return instance;
    }

    public ContentType getType() {
        return type;
    }

    public void setType(ContentType type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public byte[] getPicture() {
        return picture;
    }

    public void setPicture(byte[] picture) {
        this.picture = picture;
    }

    public File getPictureFile() {
        return pictureFile;
    }

    public void setPictureFile(File pictureFile) {
        this.pictureFile = pictureFile;
    }

    public File getVideo() {
        return video;
    }

    public void setVideo(File video) {
        this.video = video;
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public void setVideoUri(Uri videoUri) {
        this.videoUri = videoUri;
    }

    public int getBottomMargin() {
        return bottomMargin;
    }

    public void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }
}
