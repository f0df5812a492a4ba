package com.briridex.ui.helper;

/**
 * Receives keyboard height changes together with the current orientation.
 */
public interface KeyboardHeightObserver {

    void onKeyboardHeightChanged(int height, int orientation);
}
