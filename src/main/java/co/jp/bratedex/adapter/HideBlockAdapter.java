/*
 * Binds a list of UserModel entries to rows built from item_hideblock, inflating a row only when
 * the list has none to recycle. A Holder kept as the row's tag saves the child views, so lookups
 * happen once per row. Each row shows either the remote photo in a circular view or a second image
 * view, chosen by f_photo_status, plus age, location and height text.
 */
package co.jp.bratedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.jp.bratedex.R;
import co.jp.bratedex.common.CircleImageView;
import co.jp.bratedex.common.Constant;
import co.jp.bratedex.model.UserModel;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class HideBlockAdapter extends ArrayAdapter<UserModel> {

	private Context mContext;

	private LayoutInflater mInflater;

	public HideBlockAdapter(Context context, ArrayList<UserModel> objects) {
		super(context, R.layout.item_hideblock, objects);
		mContext = context;
		// The inflater is fetched once here and reused by getView for each new row.
		mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		View view = convertView;
		// A null convertView means there is no row to reuse; inflating with attachToRoot false
		// leaves attaching the row to the parent list.
		if (view == null) {
			view = mInflater.inflate(R.layout.item_hideblock, parent, false);
			holder = new Holder();
			holder.ivProfile = (CircleImageView) view.findViewById(R.id.iv_profile);
			holder.ivProfile1 = (ImageView) view.findViewById(R.id.iv_profile1);
			holder.tvAgeArea = (TextView) view.findViewById(R.id.tv_age_area);
			holder.tvHeight = (TextView) view.findViewById(R.id.tv_height);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		UserModel model = getItem(position);
		// Show the photo only once it has been approved; otherwise show the placeholder view
		if (model.f_photo_status == 1) {
			// The image URL is Constant.SERVER_URL followed by the relative path in f_photo.
			ImageLoader.getInstance().displayImage(Constant.SERVER_URL + model.f_photo, holder.ivProfile, Constant.display_option);
			holder.ivProfile.setVisibility(View.VISIBLE);
			// Both visibilities are set in each branch because a recycled row may still show the
			// other view.
			holder.ivProfile1.setVisibility(View.GONE);
		} else {
			holder.ivProfile.setVisibility(View.GONE);
			holder.ivProfile1.setVisibility(View.VISIBLE);
		}
		// With f_age 25 and f_location "X" this shows "25歳 X".
		holder.tvAgeArea.setText(model.f_age + "歳 " + model.f_location);
		// The value is printed as is with "cm" appended, so 170 shows as "170cm".
		holder.tvHeight.setText(model.f_height_id + "cm");
		return view;
	}

	private class Holder {

		CircleImageView ivProfile;

		ImageView ivProfile1;

		TextView tvAgeArea;

		TextView tvHeight;
	}
}
