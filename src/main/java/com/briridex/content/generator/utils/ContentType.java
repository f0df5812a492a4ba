package com.briridex.content.generator.utils;

/**
 * The kinds of content the three-way composer produces.
 */
public enum ContentType {
    PHOTO, VIDEO, TEXT, GALLERY
}
