// The camera flash states BaseCameraFragment cycles through.
package com.briridex.content.generator.utils;

public enum FlashType {
    AUTO, ON, OFF
}
