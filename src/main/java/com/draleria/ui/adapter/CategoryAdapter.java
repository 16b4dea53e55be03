/*
 * Binds a Category row with its name and image, then fills a FlowLayout with one chip-styled
 * TextView per child category. Each chip carries its child Category as the view tag. A tap on a
 * chip hands that category to the CategoryClickListener set through setCategoryListener, while a
 * tap on the parent image goes to ChildClickListener instead.
 */
package com.draleria.ui.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltevel.utils.adapter.BaseListAdapter;
import com.jaltevel.utils.adapter.BaseViewHolder;
import com.draleria.R;
import com.draleria.model.Category;
import com.draleria.util.DensityUtil;
import com.draleria.widget.FlowLayout;
import com.draleria.widget.UrlImageView;

import java.util.List;

public class CategoryAdapter extends BaseListAdapter<Category> {

    private UrlImageView image = null;
    private FlowLayout flowLayout = null;
    /**
     * Optional; while it is null, taps on child chips do nothing.
     */
    private CategoryClickListener categoryListener = null;

    public CategoryAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_cate;
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, Category category, int position) {
        viewHolder.setText(R.id.txt_parant, category.getCat_name());
        image = (UrlImageView) viewHolder.getView(R.id.img);
        image.setImageURI(category.getCat_img());
        flowLayout = (FlowLayout) viewHolder.getView(R.id.flowlayout);
        viewHolder.setOnClickListener(R.id.img, new ChildClickListener());
        // Clears the layout first because a recycled row still holds the chips of the item it
        // showed before; without this, chips would pile up.
        flowLayout.removeAllViews();

        final List<Category> lst = category.getChild();
        // A null or empty child list leaves the flow layout empty.
        if (lst != null && lst.size() > 0)
            for (int i = 0; i < lst.size(); i++) {
                Category data = lst.get(i);
                // Each chip wraps its width and is 22dp tall, with 10dp side margins and 13dp
                // below. DensityUtil converts each dp value to pixels.
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dp2px(22));
                lp.setMargins(DensityUtil.dp2px(10), 0, DensityUtil.dp2px(10), DensityUtil.dp2px(13));
                TextView tv = new TextView(contextRef.get());
                tv.setPadding(DensityUtil.dp2px(8),  0,DensityUtil.dp2px(8), 0);
                tv.setTextColor(contextRef.get().getResources().getColor(R.color.color_1));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                tv.setText(data.getCat_name());
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setLines(1);
                tv.setBackgroundResource(R.drawable.corner_r4_e6e6);
                // The click listener reads the category back from this tag rather than from the
                // loop.
                tv.setTag(data);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (categoryListener != null) {
                            Category data = (Category) v.getTag();
                            if (data != null)
                                categoryListener.onCategoryClick(data);
                        }
                    }
                });
                flowLayout.addView(tv, lp);
            }
    }

    /**
     * Callback for taps on a child category chip.
     */
    public interface CategoryClickListener {

        void onCategoryClick(Category data);
    }


    public void setCategoryListener(CategoryClickListener categoryListener) {
        this.categoryListener = categoryListener;
    }
}
