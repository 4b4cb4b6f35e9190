/*
 * Binds a list of UserModel entries to grid cells inflated from item_user_grid, each showing a
 * profile picture, age, location and tweet text. The constructor hands the list to ArrayAdapter
 * and keeps an inflater; getView inflates a cell only when no recycled view is offered, caches its
 * child views in a Holder stored as the view tag, and then fills every field from the item at that
 * position.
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

public class UserGridAdapter extends ArrayAdapter<UserModel> {

    private Context mContext;
    private LayoutInflater mInflater;

    public UserGridAdapter(Context context, ArrayList<UserModel> models) {
        super(context, R.layout.item_user_grid, models);
        mContext = context;
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;
        // A null convertView means there is no cell to reuse, so the layout is inflated and the
        // lookups run once; otherwise the Holder saved on the tag avoids repeating findViewById.
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.item_user_grid, parent, false);
            holder = new Holder();
            holder.ivProfile = (CircleImageView) convertView.findViewById(R.id.iv_profile);
            holder.ivProfile1 = (ImageView) convertView.findViewById(R.id.iv_profile1);
            holder.tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
            holder.tvAge = (TextView) convertView.findViewById(R.id.tv_age);
            holder.tvLocation = (TextView) convertView.findViewById(R.id.tv_location);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        UserModel model = getItem(position);
        // Only a photo status of 1 loads the remote image, whose address is SERVER_URL plus
        // f_photo; any other value hides that view and shows the second image view. Both branches
        // set both visibilities because a recycled cell may carry either state.
        if (model.f_photo_status == 1) {
            ImageLoader.getInstance().displayImage(Constant.SERVER_URL + model.f_photo, holder.ivProfile, Constant.display_option);
            holder.ivProfile.setVisibility(View.VISIBLE);
            holder.ivProfile1.setVisibility(View.GONE);
        } else {
            holder.ivProfile.setVisibility(View.GONE);
            holder.ivProfile1.setVisibility(View.VISIBLE);
        }
        // The age value is concatenated with a fixed suffix string.
        holder.tvAge.setText(model.f_age + "歳");
        holder.tvLocation.setText(model.f_location);
        holder.tvDescription.setText(model.f_tweet);
        return convertView;
    }

    private class Holder {
        CircleImageView ivProfile;
        ImageView ivProfile1;
        TextView tvDescription;
        TextView tvAge;
        TextView tvLocation;
    }
}
