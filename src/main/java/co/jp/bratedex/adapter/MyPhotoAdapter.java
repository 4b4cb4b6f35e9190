/*
 * Shows the user's photos in item_myphoto cells with one ImageView each, reusing cells through a
 * Holder kept as the view tag. Index 0 always shows a fixed drawable, whatever its model holds.
 * Other cells load the remote photo when f_photo_status is 1 and show a local drawable otherwise.
 */
package co.jp.bratedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import co.jp.bratedex.R;
import co.jp.bratedex.common.Constant;
import co.jp.bratedex.model.PhotoModel;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyPhotoAdapter extends ArrayAdapter<PhotoModel> {

	private Context mContext;

	private LayoutInflater mInflater;

	public MyPhotoAdapter(Context context, ArrayList<PhotoModel> objects) {
		super(context, R.layout.item_myphoto, objects);
		mContext = context;
		mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		View view = convertView;
		// A new cell is inflated only when there is none to reuse, and its holder is saved in the
		// tag for later reuse.
		if (view == null) {
			view = mInflater.inflate(R.layout.item_myphoto, parent, false);
			holder = new Holder();
			holder.ivPhoto = (ImageView) view.findViewById(R.id.iv_photo);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		// At index 0 the model is not shown, so the first list entry only reserves the slot for
		// the add cell.
		PhotoModel model = getItem(position);
		// The first cell is the "add photo" button
		if (position == 0) {
			// A recycled cell may still await its earlier photo or keep its crop, so both are reset.
			ImageLoader.getInstance().cancelDisplayTask(holder.ivPhoto);
			holder.ivPhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);
			holder.ivPhoto.setImageResource(R.drawable.add_sub_photo);
		} else {
			if (model.f_photo_status == 1) {
				// The scale type is set on each bind because a reused cell may still use
				// FIT_CENTER from an earlier drawable.
				holder.ivPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoader.getInstance().displayImage(Constant.SERVER_URL + model.f_photo, holder.ivPhoto, Constant.display_option);
			} else {
				// Cancelling the pending load stops an image from an earlier binding of this view
				// from landing over the local drawable.
				ImageLoader.getInstance().cancelDisplayTask(holder.ivPhoto);
				holder.ivPhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);
				holder.ivPhoto.setImageResource(R.drawable.img_under_examination_sub);
			}
		}
		return view;
	}

	private class Holder {

		ImageView ivPhoto;
	}
}
