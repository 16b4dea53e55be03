// Small working replacement for ultra-ptr's PtrGifFrameLayout (not in ultra-ptr 1.0.11, served by
// no registry): a PtrFrameLayout whose pull-down header is a GifView.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.indicator.GifView;

public class PtrGifFrameLayout extends PtrFrameLayout {

    private GifView headerView;

    public PtrGifFrameLayout(Context context) {
        super(context);
        initHeader();
    }

    public PtrGifFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader();
    }

    public PtrGifFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHeader();
    }

    private void initHeader() {
        headerView = new GifView(getContext());
        headerView.setMinimumHeight((int) (60 * getResources().getDisplayMetrics().density));
        setHeaderView(headerView);
    }
}
