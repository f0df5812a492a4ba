/*
 * An optional callback base. Override onResourceReady to be told when GlideHelper's image is
 * ready.
 */
package com.briridex.ui.image;

public abstract class GlideHelperListener {

    public void onResourceReady(){}
}
