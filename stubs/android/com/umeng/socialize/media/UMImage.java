// Stand-in for Umeng social's UMImage (the real SDK is on no registry); not the real SDK. Holds
// what the image was made from; nothing is loaded.
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {

    private final Object source;

    public UMImage(Context context, String url) {
        source = url;
    }

    public UMImage(Context context, int resId) {
        source = resId;
    }

    public UMImage(Context context, File file) {
        source = file;
    }

    @Override
    public String toString() {
        return "UMImage{" + source + "}";
    }
}
