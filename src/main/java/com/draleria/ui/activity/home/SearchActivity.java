/*
 * Shows a keyword search screen: hot words are fetched once at creation, and typed or tapped
 * keywords go to the search endpoint, whose goods list fills a RecyclerView. initViews reads the
 * search type and coordinates from the launching intent, so it must run before loadHotWords and
 * doSearch, which both read searchType. A successful search hides the hot-word panel and replaces
 * the adapter data. Tapping a result opens a web page for that goods id. Button clicks are
 * throttled so rapid repeat taps fire once.
 */
package com.draleria.ui.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltevel.utils.adapter.listener.OnItemClickListener;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.draleria.R;
import com.draleria.http.Common;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.model.BaseModel;
import com.draleria.model.GoodsInfo;
import com.draleria.ui.adapter.SearchAdapter;
import com.draleria.ui.activity.BaseActivity;
import com.draleria.ui.activity.HtmlActivity;
import com.draleria.widget.FlowLayout;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * 搜索 界面
 */
public class SearchActivity extends BaseActivity implements OnItemClickListener{

    private EditText searchInput = null;
    private LinearLayout hotContainer = null;
    private FlowLayout flowLayout = null;
    private SearchAdapter resultAdapter = null;
    private RecyclerView recyclerView = null;
    private ImageButton clearButton = null;

    /**
     * Read from the TYPE extra, defaulting to 0. It is sent with both requests, and only the value
     * 2 also adds coordinates to a search.
     */
    private int searchType = 0;
    /**
     * Taken from the lat and lng extras, so they stay null if the launcher supplied none. They are
     * sent only when searchType is 2.
     */
    private String latitude, longitude;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initViews();
        // Runs after initViews so the hot-word request carries the type read from the intent.
        loadHotWords();
    }

    private void initViews(){
        searchType = getIntent().getIntExtra("TYPE",0);
        latitude = getIntent().getStringExtra("lat");
        longitude = getIntent().getStringExtra("lng");

        searchInput = findEditText(R.id.editSearch);
        hotContainer = findViewTyped(R.id.layout_hot);
        flowLayout = findViewTyped(R.id.autoLayout);
        clearButton = findViewTyped(R.id.item_right_imgbtn);
        recyclerView = findViewTyped(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        resultAdapter = new SearchAdapter(this);
        recyclerView.setAdapter(resultAdapter);
        resultAdapter.setOnItemClickListener(this);
        resultAdapter.setEmptyView(getEmptyView("抱歉，找不到相关商品哦~", R.drawable.search_icon_default));

        // throttleFirst passes the first tap and drops further taps for two seconds, so a double
        // tap sends one search. An empty keyword only shows a hint.
        RxView.clicks(findViewTyped(R.id.txt_search)).throttleFirst(2, TimeUnit.SECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                String keyword = searchInput.getText().toString();
                if(keyword.length() == 0){
                    showToast(getString(R.string.tips_search_));
                    return;
                }
                doSearch(keyword);
            }
        });

        RxView.clicks(findViewTyped(R.id.actionButton1)).throttleFirst(2, TimeUnit.SECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                onBackPressed();
            }
        });

        RxView.clicks(clearButton).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                searchInput.setText("");
            }
        });

        // textChanges emits the current text as soon as it subscribes, so the clear button starts
        // hidden for an empty field and then follows every edit.
        RxTextView.textChanges(searchInput).subscribe(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {
                clearButton.setVisibility(charSequence.length()>0? View.VISIBLE:View.GONE);
            }
        });

    }

    private void doSearch(String keyword){
        Request request = new Request();
        request.put("name", keyword);
        request.put("type", searchType);
        // Only type 2 searches send the coordinates taken from the intent.
        if (searchType == 2) {
            request.put("lat", latitude);
            request.put("lng", longitude);
        }

        Common.cmSearch(request).compose(RxSchedulersHelper.<Response<List<GoodsInfo>>>io_main(this)).subscribe(new RxSubscriber<Response<List<GoodsInfo>>>() {
            @Override
            public void _onNext(Response<List<GoodsInfo>> response) {
                // A failed response keeps the current list and hot words and only shows the server
                // message.
                if(response.isSuc()){
                    hotContainer.setVisibility(View.GONE);
                    resultAdapter.setData(response.getData());
                }else {
                    showToast(response.getMsg());
                }
            }

            @Override
            public void _onError(String msg) {
                showToast(msg);
            }
        });
    }

    private void loadHotWords(){
        Request request = new Request();
        request.put("type", searchType);

        // Only a successful response shows hot words and an unsuccessful one is ignored quietly,
        // while errors show a toast.
        Common.cmSearchHot(request).compose(RxSchedulersHelper.<Response<BaseModel>>io_main(false,this)).subscribe(new RxSubscriber<Response<BaseModel>>() {
            @Override
            public void _onNext(Response<BaseModel> response) {
                if(response.isSuc()){
                    List<String> words = response.getData().getList();
                    showHotWords(words);
                }
            }

            @Override
            public void _onError(String msg) {
                showToast(msg);
            }
        });

    }

    void showHotWords(List<String> words){
        // Null hides the panel, while an empty list shows it with no chips. Old chips are removed
        // first so that a repeat call does not stack duplicates.
        if (null == words) hotContainer.setVisibility(View.GONE);
        else {
            hotContainer.setVisibility(View.VISIBLE);
            flowLayout.removeAllViews();
            for (int x = 0; x < words.size(); x++) {

                int height = dpToPx(this, 26);
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                        ViewGroup.MarginLayoutParams.WRAP_CONTENT, height);
                lp.setMargins(dpToPx(this, 10), 0, 0, 0);

                TextView text = new TextView(this);
                text.setPadding(dpToPx(this, 15), 0, dpToPx(this, 15), 0);
                text.setTextColor(getResources().getColor(R.color.color_1));
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                text.setText(words.get(x));
                text.setGravity(Gravity.CENTER_VERTICAL);
                text.setLines(1);
                text.setBackgroundResource(R.drawable.corner_r4_2);
                // The word is kept in the tag so the shared click handler can read it back, fill
                // the input and search. This path bypasses the search button's throttle.
                text.setTag(words.get(x));
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String keyword = v.getTag().toString();
                        searchInput.setText(keyword);
                        doSearch(keyword);
                    }
                });
                flowLayout.addView(text, lp);

            }

        }
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel: at density 2.75, 26dp gives 71.5 + 0.5
     * = 72 pixels.
     */
    public int dpToPx(Context context, float dipValue){
        float mScale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * mScale + 0.5f);
    }

    @Override
    public void onItemClick(View v, int pos) {
        // The item at the tapped position supplies the goods id, which is appended to the detail
        // address passed as the URL extra.
        String url = "http://m.shop.example/app-goods/detail?id="+resultAdapter.getItem(pos).getGoods_id();
        startActivity(new Intent(this, HtmlActivity.class).putExtra("URL",url));
    }
}
