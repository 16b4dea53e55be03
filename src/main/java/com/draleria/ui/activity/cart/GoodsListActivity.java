/*
 * Shows a read-only list of goods passed as the serializable GOODS extra, with the item count as
 * the title bar's right text. The shared layout's pull-to-refresh frame is disabled, so the list
 * holds only what the intent supplied.
 */
package com.draleria.ui.activity.cart;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.draleria.R;
import com.draleria.ui.adapter.GoodsListAdapter;
import com.draleria.ui.activity.BaseActivity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.List;

public class GoodsListActivity extends BaseActivity {
   private GoodsListAdapter adapter = null;
   private RecyclerView recyclerView = null;
   private PtrClassicFrameLayout ptrFrame = null;
   private List goods = null;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_recyler_withheader);
    setTitle(getString(R.string.title_goods_list));
    goods = (List) getIntent().getSerializableExtra("GOODS");
    initViews();
    // If the GOODS extra is absent, goods is null and the count text is left unset.
    if(goods != null) {
      getTitleBar().setRightText(getString(R.string.tips_count, String.valueOf(goods.size())), R.color.color_3);
    }
  }

  private void initViews() {
    recyclerView = findViewTyped(R.id.recyclerView);
    adapter = new GoodsListAdapter(this);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.setAdapter(adapter);
    ptrFrame = findViewTyped(R.id.store_house_ptr_frame);
    ptrFrame.setPullToRefresh(false);
    ptrFrame.setEnabled(false);
    adapter.setData(goods);

  }
}
