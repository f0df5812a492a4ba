// The kinds of content the three-way composer produces.
package com.briridex.content.generator.utils;

public enum ContentType {
    PHOTO, VIDEO, TEXT, GALLERY
}
