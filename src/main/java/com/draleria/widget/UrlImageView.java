/*
 * An ImageView that loads its image with Glide through its own context, optionally with a
 * placeholder, rounded corners or a circle crop. Each call starts a new Glide request into this
 * view.
 */
package com.draleria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.draleria.R;

/**
 * 通过URL加载图片
 */
public class UrlImageView extends ImageView {

    public UrlImageView(Context context) {
        super(context);
    }

    public UrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UrlImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 通过URL加载图片
     *
     * @param imageUrl 地址
     */
    public void setImageURI(String imageUrl) {
        // No placeholder or transform, so the view shows its previous content until the image
        // arrives.
        Glide.with(getContext()).load(imageUrl).into(this);
    }

    /**
     * 加载图片
     *
     * @param imageUrl     地址
     * @param placeholder 占位图id
     */
    public void loadImage(String imageUrl, int placeholder) {
        Glide.with(getContext())
                .load(imageUrl)
                .placeholder(placeholder)
                .into(this);
    }

    /**
     * 加载圆角图片
     *
     * @param imageUrl     地址
     * @param placeholder 占位图id
     */
    public void loadRoundedImage(String imageUrl, int placeholder) {

        // Uses a fixed radius of 4.
        loadImage(imageUrl, placeholder, 4);
    }

    /**
     * 加载图片
     *
     * @param imageUrl        地址
     * @param placeholder    占位图id
     * @param radiusDp        圆角变换参数
     */
    public void loadImage(String imageUrl, int placeholder, int radiusDp) {
        // radiusDp is passed straight to RoundedCornersTransformation.
        Glide.with(getContext())
                .load(imageUrl)
                .placeholder(placeholder)
                .transform(new RoundedCornersTransformation(getContext(), radiusDp))
                .into(this);
    }

    /**
     * 加载头像
     *
     * @param imageUrl 地址
     */
    public void setImageCircleAvater(String imageUrl) {
        // Shows the default avatar while loading and crops the result to a circle.
        Glide.with(getContext())
                .load(imageUrl)
                .placeholder(R.drawable.ico_default_avater)
                .transform(new CircleCropTransformation(getContext()))
                .into(this);
    }

    /**
     * 加载圆形图片
     *
     * @param drawableId 资源id
     */
    public void setImageCircleAvater(int drawableId) {
        // Loads a local drawable resource rather than a URL, with no placeholder.
        Glide.with(getContext())
                .load(drawableId)
                .transform(new CircleCropTransformation(getContext()))
                .into(this);
    }
}
