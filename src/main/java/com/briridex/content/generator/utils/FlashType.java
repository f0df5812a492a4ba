package com.briridex.content.generator.utils;

/**
 * The camera flash states BaseCameraFragment cycles through.
 */
public enum FlashType {
    AUTO, ON, OFF
}
