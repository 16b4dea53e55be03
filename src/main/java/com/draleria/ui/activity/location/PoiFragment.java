/*
 * One page of the POI tabs: a list of addresses shown through PoiAdapter. Tapping an entry posts
 * that address as "EVENT_10" and presses back. The page index given to newInstance is read back in
 * onCreate, and page 0 marks itself visible once its activity exists. setAddresses shows a list
 * 800 ms after the call, and only once the view has been built.
 */
package com.draleria.ui.activity.location;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jaltevel.utils.adapter.BaseRecyclerAdapter;
import com.draleria.R;
import com.draleria.model.AMapAddress;
import com.draleria.ui.adapter.PoiAdapter;
import com.draleria.ui.fragment.BaseFragment;

import java.util.List;

import timber.log.Timber;

public class PoiFragment extends BaseFragment {

    /**
     * Argument key under which newInstance stores the page index.
     */
    static String argKey = "TAG";

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private PoiAdapter adapter;
    private int pageIndex = 0;

    public static PoiFragment newInstance(int pageIndex) {
        Timber.d("=== PoiFragment ===");
        PoiFragment fragment = new PoiFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(argKey, pageIndex);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.view_recyclerview;
    }


    @Override
    protected void initView() {

        recyclerView = findView(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PoiAdapter(getContext());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(
                new BaseRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        final AMapAddress address = adapter.getItem(position);
                        // The activity's "EVENT_10" subscriber finishes this screen, and the
                        // address travels to any other subscriber.
                        rxManager.post("EVENT_10", address);
                        getActivity().onBackPressed();
                    }
                }
        );
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads -1 when the argument is missing, which no page index matches.
        pageIndex = getArguments().getInt(argKey, -1);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (pageIndex==0) {
            setUserVisibleHint(true);
        }
    }


    public void setAddresses(final List<AMapAddress> addresses) {
        // The list is shown 800 ms after the call, and the Runnable reads the list when it runs,
        // so it shows whatever the shared list holds at that moment.
        new Handler().postDelayed(new Runnable() {

            public void run() {
                // The adapter stays null until initView has run, so an early call shows nothing.
                if (addresses != null && adapter != null) {
                    adapter.setNewData(addresses);
                }
            }
        }, 800);
    }
}
