/*
 * Shared base for fragments that combines RxLifecycle support with one-time view setup, loading
 * driven by visibility, and cached placeholder views. onCreate creates the RxManager; onCreateView
 * inflates the layout, runs initView and then sets prepared; setUserVisibleHint calls lazyLoad
 * whenever the fragment becomes visible. Because the hint can arrive before any view exists, a
 * subclass's lazyLoad has to check prepared. The fields page, pageSize, hasMore and
 * lastVisibleItem hold paging state for subclasses' lists.
 */
package com.draleria.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draleria.R;
import com.draleria.http.RxManager;
import com.draleria.ui.activity.BaseActivity;
import com.trello.rxlifecycle.components.support.RxFragment;

/**
 * 页面基类：布局由 getLayoutId 给出，initView 之后 prepared 为 true，可见时调用 lazyLoad
 */
public abstract class BaseFragment extends RxFragment {

    protected View rootView = null;
    protected boolean prepared = false;
    protected boolean visibleToUser = false;
    protected RxManager rxManager = null;

    protected int page = 1;
    protected int pageSize = 10;
    protected boolean hasMore = true;
    protected int lastVisibleItem = 0;
    protected int scrollPosition = 0;

    private View emptyView = null;
    private View loadFailView = null;
    private View footerView = null;

    protected abstract int getLayoutId();

    protected abstract void initView();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rxManager = new RxManager();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView has to be set before initView runs, so that findView and the other lookups work
        // inside it.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initView();
        prepared = true;
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears whatever the RxManager holds; the field is null only if onCreate never ran.
        if (rxManager != null) {
            rxManager.clear();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        // Only a change to visible triggers lazyLoad, and each such change triggers it again, so
        // subclasses decide whether to refetch.
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    protected void lazyLoad() {
    }

    protected <T extends View> T findView(int id) {
        return (T) rootView.findViewById(id);
    }

    protected TextView findTextView(int id) {
        return (TextView) rootView.findViewById(id);
    }

    protected Button findButton(int id) {
        return (Button) rootView.findViewById(id);
    }

    public void showToast(String msg) {
        // Empty messages are dropped, and so are toasts once the fragment has no context, for
        // example after it detaches from its activity.
        if (!TextUtils.isEmpty(msg) && getContext() != null) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    protected View getEmptyView(String tips, int resid) {
        // Inflated once and reused. Later calls only update it: a null or empty tips keeps the
        // previous text, while the image is replaced every time.
        if (emptyView == null) {
            emptyView = View.inflate(getContext(), R.layout.view_empty, null);
        }
        if (!TextUtils.isEmpty(tips)) {
            ((TextView) emptyView.findViewById(R.id.txt_empty)).setText(tips);
        }
        ((ImageView) emptyView.findViewById(R.id.img_empty)).setImageResource(resid);
        return emptyView;
    }

    protected View createFooterView(String tips) {
        if (footerView == null) {
            footerView = View.inflate(getContext(), R.layout.view_footer, null);
        }
        if (!TextUtils.isEmpty(tips)) {
            ((TextView) footerView.findViewById(R.id.txt_tips)).setText(tips);
        }
        return footerView;
    }

    protected View getLoadFailView() {
        if (loadFailView == null) {
            // The retry listener is set only on the first inflation; it calls onRetry, which
            // subclasses override.
            loadFailView = View.inflate(getContext(), R.layout.view_load_fail, null);
            loadFailView.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRetry();
                }
            });
        }
        return loadFailView;
    }

    protected void onRetry() {
    }

    /**
     * Delegates to the host activity, which has to be a BaseActivity or the cast throws
     * ClassCastException; FragmentFresh overrides this method.
     */
    public void syncCookies(WebView webView, String url) {
        ((BaseActivity) getActivity()).syncCookies(webView, url);
    }
}
