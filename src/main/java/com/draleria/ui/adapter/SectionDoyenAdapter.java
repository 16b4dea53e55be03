/*
 * Renders a sectioned list of SectionDoyen entries through BaseSectionAdapter. Header rows show
 * the category name, with a divider shown only when their position is greater than 0. Content rows
 * show a Doyen's details in adapter_discovery and read its follow state to set the button's
 * selected look, its label and the follow icon. Follow taps go through ChildClickListener. The
 * caller supplies the header layout as sectionHeadResId.
 */
package com.draleria.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.jaltevel.utils.adapter.BaseListAdapter;
import com.jaltevel.utils.adapter.BaseSectionAdapter;
import com.jaltevel.utils.adapter.CommonViewHolder;
import com.draleria.App;
import com.draleria.R;
import com.draleria.model.Doyen;
import com.draleria.model.SectionDoyen;
import com.draleria.util.AppUtils;
import com.draleria.widget.UrlImageView;

import timber.log.Timber;

import java.util.List;

public class SectionDoyenAdapter extends BaseSectionAdapter<SectionDoyen> {
    public SectionDoyenAdapter(Context context, int sectionHeadResId, List<SectionDoyen> list) {
        super(context, sectionHeadResId, list);
    }

    @Override
    protected void convertHeader(CommonViewHolder holder, SectionDoyen i, int position) {
        Timber.d("->" + holder.getItemIndex());

        // Position 0 hides the divider; any greater position shows it.
        holder.getView(R.id.view_diliver).setVisibility(position >0?View.VISIBLE:View.GONE);
        holder.setText(R.id.txt_cate_name, i.getmDoyenCate().getName());

    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.adapter_discovery;
    }

    private UrlImageView imageView;

    private UrlImageView avatarView;

    private Button followButton;

    private ImageView followIcon;

    @Override
    protected void convertContent(CommonViewHolder holder, SectionDoyen i) {


        Doyen  doyen=i.t;
        // The follower count is formatted with tips_like3 from App.getAppContext(), not from the
        // adapter's contextRef.
        holder.setText(R.id.txt_name, doyen.getNickname()).setText(R.id.txt_slogan, doyen.getSlogan()).
                setText(R.id.txt_follow_count, App.getAppContext().getString(R.string.tips_like3, String.valueOf(doyen.getFollows())));
        holder.getTextView(R.id.txt_article_name).setText(doyen.getPosition());
        holder.getTextView(R.id.txt_article_count).setText(doyen.getMsg());

        imageView = (UrlImageView) holder.getView(R.id.img);
        // The cover is set with setImageURI(String), so no default drawable is passed, unlike in
        // DoyenAdapter.
        imageView.setImageURI(doyen.getShow_picture());

        avatarView = (UrlImageView) holder.getView(R.id.img_avater);
        avatarView.setImageURI(doyen.getFace());

        // In content rows the divider follows doyen.isRight rather than the position.
        holder.getView(R.id.view_diliver).setVisibility(doyen.isRight()?View.VISIBLE:View.GONE);

        followButton = (Button) holder.getView(R.id.btn_follow);
        // Any value above 0 counts as followed. For example, 1 selects the button and icon and
        // shows tips_like2, while 0 or a negative value shows tips_like.
        int isFollow=doyen.getIsFollow();
        followButton.setSelected(isFollow > 0);
        followButton.setText(isFollow > 0 ? AppUtils.getAppString(R.string.tips_like2) : AppUtils.getAppString(R.string.tips_like));
        followIcon = (ImageView) holder.getView(R.id.img_follows);
        followIcon.setSelected(isFollow > 0);

        // The follow button is the only view in the row given a child listener.
        holder.setOnClickListener(R.id.btn_follow,new BaseListAdapter.ChildClickListener());
    }
}
