/*
 * Fills one art-special row with a name, a slogan and an article count formatted through the
 * art_count string. It also loads a banner image, with a 1080x540 placeholder, and a circular logo
 * avatar.
 */
package com.draleria.ui.adapter;

import android.content.Context;

import com.jaltevel.utils.adapter.BaseListAdapter;
import com.jaltevel.utils.adapter.BaseViewHolder;
import com.draleria.R;
import com.draleria.model.ArtSpecial;
import com.draleria.widget.UrlImageView;

public class ArtSpecialAdapter extends BaseListAdapter<ArtSpecial> {

    /**
     * Both are reassigned on every bind, so they hold the views of the last row bound.
     */
    private UrlImageView image, avatar;

    public ArtSpecialAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_art_special;
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, ArtSpecial artSpecial, int position) {

        viewHolder.setText(R.id.txt_name, artSpecial.getName())
                .setText(R.id.txt_des, artSpecial.getSlogan());

        // The article number is passed as the format argument of art_count.
        viewHolder.getTextView(R.id.txt_count).setText(contextRef.get().getString(R.string.art_count, artSpecial.getArticle_num()));

        image = (UrlImageView) viewHolder.getView(R.id.img);
        image.loadImage(artSpecial.getImages(), R.drawable.ico_default_1080_540);
        avatar = (UrlImageView)viewHolder.getView(R.id.img_avater);
        // The logo goes through UrlImageView's circle-avatar loader rather than loadImage.
        avatar.setImageCircleAvater(artSpecial.getLogo());
    }

}
