/*
 * Shows one butler's avatar, name and description as a pager page. newInstance stores the butler,
 * which is null for the blank page, and its position in the fragment arguments. onCreate reads
 * them back, initView finds the views, and lazyLoad fills them.
 */
package com.draleria.ui.activity.usercenter.butler;

import timber.log.Timber;

import android.os.Bundle;
import android.widget.TextView;

import com.draleria.R;
import com.draleria.model.Butler;
import com.draleria.ui.fragment.BaseFragment;
import com.draleria.widget.UrlImageView;

public class FragmentButler extends BaseFragment
{
	private static String positionKey = "POSITION";
	private static String dataKey = "DATA";

	public static FragmentButler newInstance(Butler item,int position){
		Timber.d("=== FragmentButler ===");
		FragmentButler f = new FragmentButler();

		Bundle args = new Bundle();
		args.putSerializable(dataKey, item);
		args.putInt(positionKey,position);
		f.setArguments(args);

		return f;
	}

	private Butler butler = null;
	private int position = 0;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reading from the arguments rather than constructor fields keeps the data when Android
		// re-creates the fragment.
		butler = (Butler) getArguments().getSerializable(dataKey);
		position = getArguments().getInt(positionKey);
	}

	@Override protected int getLayoutId() {
		return R.layout.fragment_butler;
	}

	@Override protected void initView() {
		imgAvatar = findView(R.id.img_avater);
		txtName = findTextView(R.id.txt_name);
		txtDescription = findTextView(R.id.txt_description);
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(position == 0){
			// Only the page at position 0 sets its own visible hint; every other page leaves it to
			// the pager.
			setUserVisibleHint(true);
		}
	}

	private UrlImageView imgAvatar = null;
	private TextView txtName;
	private TextView txtDescription = null;

	@Override protected void lazyLoad() {
		super.lazyLoad();
		// Views are filled only when the base class reports them prepared and a butler is present,
		// so the blank page keeps the layout defaults.
		if(prepared && butler != null){
			imgAvatar.setImageCircleAvater(butler.getPicture());
			txtName.setText(butler.getNickname());
			txtDescription.setText(butler.getButler_desc());
		}
	}
}
