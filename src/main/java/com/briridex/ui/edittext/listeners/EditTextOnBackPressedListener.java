/*
 * A callback base with an empty default, so subclasses override only onBackPressed.
 */
package com.briridex.ui.edittext.listeners;

public abstract class EditTextOnBackPressedListener {

    public void onBackPressed(){}
}
