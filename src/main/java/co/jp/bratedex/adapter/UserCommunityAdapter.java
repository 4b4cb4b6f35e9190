/*
 * Binds each community model to a row with a photo and a name, reusing a row's views through a
 * holder kept in its tag. The list has no click handling and no selection state.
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
import co.jp.bratedex.common.Constant;
import co.jp.bratedex.model.CommunityModel;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Community row of a user's profile: photo and name of each community the user joined.
 */
public class UserCommunityAdapter extends ArrayAdapter<CommunityModel> {

    private LayoutInflater mInflater;

    public UserCommunityAdapter(Context context, ArrayList<CommunityModel> arr) {
        super(context, R.layout.item_user_community, arr);
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Holder holder;
        // Only a fresh row looks up its child views; a recycled row reads them back from its tag.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_user_community, parent, false);
            holder = new Holder();
            holder.ivPhoto = (ImageView) view.findViewById(R.id.iv_photo);
            holder.tvCommunity = (TextView) view.findViewById(R.id.tv_community);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        CommunityModel info = getItem(position);
        // The photo address is the server base followed by the model's relative photo path, and
        // the shared display options cache the image in memory and on disk.
        ImageLoader.getInstance().displayImage(Constant.SERVER_URL + info.f_photo, holder.ivPhoto, Constant.display_option);
        holder.tvCommunity.setText(info.f_community_name);
        return view;
    }

    private class Holder {
        ImageView ivPhoto;
        TextView tvCommunity;
    }
}
