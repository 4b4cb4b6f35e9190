/*
 * Shows PhotoModel entries as photo tiles from item_profile_photo and marks selected ones with a
 * mask overlay. getView reuses a recycled tile through its Holder. It then decides from the model
 * which of the two image views is visible and whether the mask gets a background.
 */
package co.jp.bratedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import co.jp.bratedex.R;
import co.jp.bratedex.common.CircleImageView;
import co.jp.bratedex.common.Constant;
import co.jp.bratedex.model.PhotoModel;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class UserPhotoAdapter extends ArrayAdapter<PhotoModel> {

    private Context mContext;
    private LayoutInflater mInflater;

    public UserPhotoAdapter(Context context, ArrayList<PhotoModel> models) {
        super(context, R.layout.item_profile_photo, models);
        mContext = context;
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;
        // Inflates and looks up views only for a new tile; a reused tile brings its Holder on the
        // tag.
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.item_profile_photo, parent, false);
            holder = new Holder();
            holder.ivPhoto = (CircleImageView) convertView.findViewById(R.id.iv_photo);
            holder.ivPhoto1 = (ImageView) convertView.findViewById(R.id.iv_photo1);
            holder.vMask = convertView.findViewById(R.id.v_mask);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        PhotoModel model = getItem(position);
        // Only status 1 loads the remote image, here without the display options the user adapters
        // pass; any other value hides it and shows the second image view.
        if (model.f_photo_status == 1) {
            ImageLoader.getInstance().displayImage(Constant.SERVER_URL + model.f_photo, holder.ivPhoto);
            holder.ivPhoto.setVisibility(View.VISIBLE);
            holder.ivPhoto1.setVisibility(View.GONE);
        } else {
            holder.ivPhoto.setVisibility(View.GONE);
            holder.ivPhoto1.setVisibility(View.VISIBLE);
        }

        // When _selected is set, the mask gets the selection background; passing 0 removes any
        // background, so a reused tile drops an earlier selection mark.
        if (model._selected) {
            holder.vMask.setBackgroundResource(R.drawable.bg_profile_photo);
        } else {
            holder.vMask.setBackgroundResource(0);
        }
        return convertView;
    }

    private class Holder {
        CircleImageView ivPhoto;
        ImageView ivPhoto1;
        View vMask;
    }
}
