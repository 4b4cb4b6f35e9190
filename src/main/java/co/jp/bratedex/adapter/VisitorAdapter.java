/*
 * Lists visitors as UserModel rows from item_visitor: photo, two summary lines, the visit date and
 * time, and a like button. It uses the OnLikeInterface declared in UserListAdapter, and a tap on
 * the like area hands the item at that position to the listener given to the constructor. Views
 * are recycled through a tagged Holder and every field is rebound on each call.
 */
package co.jp.bratedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.jp.bratedex.R;
import co.jp.bratedex.common.CircleImageView;
import co.jp.bratedex.common.Constant;
import co.jp.bratedex.common.Util;
import co.jp.bratedex.model.UserModel;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class VisitorAdapter extends ArrayAdapter<UserModel> {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The click handler calls this without a null check, so a non-null listener is required before
     * any row is tapped.
     */
    private UserListAdapter.OnLikeInterface mCallback;

    public VisitorAdapter(Context context, ArrayList<UserModel> models, UserListAdapter.OnLikeInterface listener) {
        super(context, R.layout.item_visitor, models);
        mContext = context;
        mCallback = listener;
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.item_visitor, parent, false);
            holder = new Holder();
            holder.ivProfile = (CircleImageView) convertView.findViewById(R.id.iv_profile);
            holder.ivProfile1 = (ImageView) convertView.findViewById(R.id.iv_profile1);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tvInfo1 = (TextView) convertView.findViewById(R.id.tv_info1);
            holder.tvInfo2 = (TextView) convertView.findViewById(R.id.tv_info2);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvLike = (TextView) convertView.findViewById(R.id.tv_like);
            holder.rlyLike = (RelativeLayout) convertView.findViewById(R.id.rly_like);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        UserModel model = getItem(position);
        // Status 1 loads the remote photo into the circular view; other values hide it and show
        // the second image view, and both visibilities are set because rows are reused.
        if (model.f_photo_status == 1) {
            ImageLoader.getInstance().displayImage(Constant.SERVER_URL + model.f_photo, holder.ivProfile, Constant.display_option);
            holder.ivProfile.setVisibility(View.VISIBLE);
            holder.ivProfile1.setVisibility(View.GONE);
        } else {
            holder.ivProfile.setVisibility(View.GONE);
            holder.ivProfile1.setVisibility(View.VISIBLE);
        }
        // The summary lines join fields with single spaces, and fixed suffixes are added after the
        // age and the height value.
        holder.tvInfo1.setText(model.f_age + "歳 " + model.f_location);
        holder.tvInfo2.setText(model.f_height_id + "cm " + model.f_job + " " + model.f_together);

        // f_actdate is read with the pattern "yyyy-MM-dd HH:mm:ss" and reformatted twice through
        // Util.convertDateStr, once with a month/day/weekday pattern for the date label and once
        // with an hour:minute pattern for the time label.
        holder.tvDate.setText(Util.convertDateStr(model.f_actdate, "yyyy-MM-dd HH:mm:ss", "M/d(EEE)"));
        holder.tvTime.setText(Util.convertDateStr(model.f_actdate, "yyyy-MM-dd HH:mm:ss", "hh:mm"));
        // This list has only two looks. Status 1 gets the on background, its label and the look
        // icon; every other status, including 2, 5 and 6, gets the off background, the like label
        // and the like icon.
        boolean is_reci_like = (model.f_like_status == 1);
        holder.rlyLike.setBackgroundResource(is_reci_like ? R.drawable.bg_visitor_like_on : R.drawable.bg_visitor_like_off);
        holder.tvLike.setText(is_reci_like ? "みてね!" : "いいね!");
        holder.tvLike.setCompoundDrawablesWithIntrinsicBounds(is_reci_like ? R.drawable.button_look_icon : R.drawable.button_like_icon, 0, 0, 0);
        // The listener is replaced on each bind, and getItem runs when the row is tapped, so a
        // reused row passes its current item.
        holder.rlyLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onLikeClick(getItem(position));
            }
        });
        return convertView;
    }

    private class Holder {
        CircleImageView ivProfile;
        ImageView ivProfile1;
        TextView tvDate;
        TextView tvInfo1;
        TextView tvInfo2;
        TextView tvTime;
        TextView tvLike;
        RelativeLayout rlyLike;
    }
}
