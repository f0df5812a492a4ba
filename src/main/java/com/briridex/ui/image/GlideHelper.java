/*
 * Loads an image or GIF into an ImageView through Glide, set up by a builder that fills the
 * helper's fields before loadImage or loadGif reads them. loadImage binds the request to the
 * fragment if one is set, else the activity, else the plain context. sourceType picks how the
 * object is cast, transformation picks any crop, and an optional listener hears when a resource is
 * ready. As a GlideModule, applyOptions also sets the disk cache Glide uses.
 */
package com.briridex.ui.image;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.briridex.ui.helper.UserInterfaceHelper;

import java.io.File;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class GlideHelper implements GlideModule{

    private Context context;
    private Activity activity;
    private Fragment fragment;
    private int sourceType;
    /**
     * Cast according to sourceType: String for URL, byte[] for BYTE, File for FILE, Integer for
     * RESOURCE. A mismatched type throws ClassCastException, which loadImage catches.
     */
    private Object object;
    private ImageView target;
    /**
     * Holds one of the Transformation constants. The default 0 matches none of them, so no crop is
     * applied, the same as NONE.
     */
    private int transformation;
    /**
     * The corner radius for ROUNDED in dp, converted to pixels at load time.
     */
    private int roundRadiusInDp = 1;
    private GlideHelperListener glideHelperListener;

    /**
     * GlideHelper.Builder
     */
    public static class Builder{
        /**
         * Setters write straight into this single instance, and build returns that same object.
         */
        private GlideHelper glideHelper;

        public Builder(){
            this.glideHelper = new GlideHelper();
        }

        public Builder context(Context context){
            this.glideHelper.context = context;
            return this;
        }

        public Builder activity(Activity activity){
            this.glideHelper.activity = activity;
            // the transformations below need a Context too
            this.glideHelper.context = activity;
            return this;
        }

        /**
         * getActivity() is read when this setter is called, not when the image loads.
         */
        public Builder fragment(Fragment fragment){
            this.glideHelper.fragment = fragment;
            // the transformations below need a Context too
            this.glideHelper.context = fragment.getActivity();
            return this;
        }

        public Builder transformation(int transformation){
            this.glideHelper.transformation = transformation;
            return this;
        }

        public Builder sourceType(int sourceType){
            this.glideHelper.sourceType = sourceType;
            return this;
        }

        public Builder object(Object object){
            this.glideHelper.object = object;
            return this;
        }

        public Builder target(ImageView imageView){
            this.glideHelper.target = imageView;
            return this;
        }

        public Builder roundRadiusInDp(int roundRadiusInDp){
            this.glideHelper.roundRadiusInDp = roundRadiusInDp;
            return this;
        }

        public Builder glideHelperListener(GlideHelperListener glideHelperListener){
            this.glideHelper.glideHelperListener = glideHelperListener;
            return this;
        }

        public GlideHelper build(){
            return glideHelper;
        }
    }

    /**
     * load image into the target
     */
    public void loadImage(){
        @SuppressWarnings("all")
        RequestManager requestManager = null;
        // Any exception while setting up the request, such as a wrong cast, is printed and
        // swallowed. Failures after into() reach onException instead.
        try{
            // Fragment takes priority over activity, which takes priority over context. If none is
            // set, nothing loads and no error is raised.
            if (fragment != null)
                requestManager = Glide.with(fragment);
            else if (activity != null)
                requestManager = Glide.with(activity);
            else if (context != null)
                requestManager = Glide.with(context);

            if (requestManager != null){
                DrawableRequestBuilder requestBuilder = null;
                // An unlisted sourceType, including the default 0, leaves requestBuilder null, so
                // the load is skipped.
                switch (sourceType){
                    case SourceType.URL:
                        requestBuilder = requestManager.load((String) object);
                        break;
                    case SourceType.BYTE:
                        requestBuilder = requestManager.load((byte[]) object);
                        break;
                    case SourceType.FILE:
                        requestBuilder = requestManager.load((File) object);
                        break;
                    case SourceType.RESOURCE:
                        requestBuilder = requestManager.load((Integer) object);
                        break;
                }

                if(requestBuilder != null) {
                    // ROUNDED center-crops first, then rounds the corners using a pixel radius
                    // from convertDpToPixel with a margin of 0. CENTER_CROP decodes at 768 by 768
                    // pixels and then center-crops. CIRCLE crops the image to a circle.
                    if(transformation == Transformation.ROUNDED)
                        requestBuilder.centerCrop()
                                .bitmapTransform(new RoundedCornersTransformation(context,
                                        (int) UserInterfaceHelper.convertDpToPixel(roundRadiusInDp, context),
                                        0));
                    else if(transformation == Transformation.CENTER_CROP)
                        requestBuilder.override(768, 768).centerCrop();
                    else if(transformation == Transformation.CIRCLE)
                        requestBuilder.bitmapTransform(new CropCircleTransformation(context));

                    // RESULT stores the transformed image on disk rather than the source. Because
                    // the memory cache is skipped, each load decodes again from disk or from the
                    // source.
                    requestBuilder.diskCacheStrategy(DiskCacheStrategy.RESULT);
                    requestBuilder.skipMemoryCache(true);

                    // Both callbacks return false, so Glide still does its default handling and
                    // puts the image or error drawable into the target.
                    requestBuilder.listener(new RequestListener() {
                        @Override
                        public boolean onException(Exception e, Object o, Target target, boolean isFirstResource) {
                            return false;
                        }

                        @SuppressWarnings("all")
                        @Override
                        public boolean onResourceReady(Object o, Object o2, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                            if(glideHelperListener != null)
                                glideHelperListener.onResourceReady();
                            return false;
                        }
                    });

                    // Glide requires into() to be called on the main thread.
                    requestBuilder.into(target);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * load gif
     */
    public void loadGif(){
        // Unlike loadImage, this method always uses context and casts the object to Integer, so it
        // accepts only a resource id. It applies no transformation or cache settings. The
        // GlideDrawableImageViewTarget lets an animated GIF play in the view.
        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(target);

        Glide.with(context)
                .load((Integer) object)
                .listener(new RequestListener<Integer, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, Integer integer, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, Integer integer, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if(glideHelperListener != null)
                            glideHelperListener.onResourceReady();
                        return false;
                    }
                }).into(imageViewTarget);
    }

    /**
     * SourceType
     */
    public static class SourceType{
        /**
         * Values for sourceType, each one selecting the cast applied to the object in loadImage.
         */
        public static final int URL = 1;
        public static final int FILE = 2;
        public static final int RESOURCE = 3;
        public static final int BYTE = 4;
    }

    /**
     * Transformation
     */
    public static class Transformation{
        /**
         * Values for transformation. NONE, like any unlisted value, adds no crop.
         */
        public static final int ROUNDED = 1;
        public static final int CENTER_CROP = 2;
        public static final int CIRCLE = 3;
        public static final int NONE = 4;
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Uses a disk cache in the app's internal cache directory, in a folder named after the
        // app_name string, with a size limit of 250000000 bytes, about 250 MB.
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context,
                context.getResources().getString(com.briridex.ui.R.string.app_name),
                250000000));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {}
}
