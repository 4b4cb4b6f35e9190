/*
 * Binds UserModel entries to list rows from item_user_list: photo, nickname, age, location, tweet,
 * five labelled profile fields, and a like button whose look depends on f_like_status. getView
 * reuses a recycled row through the Holder on its tag and rebinds every field. It then attaches a
 * click listener that passes the row's item to the OnLikeInterface given to the constructor.
 * Nothing in this adapter changes f_like_status, so the button changes only after the model is
 * updated and the row is bound again.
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
import co.jp.bratedex.common.Constant;
import co.jp.bratedex.model.UserModel;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class UserListAdapter extends ArrayAdapter<UserModel> {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Receives like-area taps; it may be null, and taps are then ignored.
     */
    private OnLikeInterface mCallback;

    /**
     * Implemented by the caller to react to a tap on a row's like area; it receives the item at
     * the tapped position.
     */
    public interface OnLikeInterface {
        void onLikeClick(UserModel model);
    }

    public UserListAdapter(Context context, ArrayList<UserModel> models, OnLikeInterface listener) {
        super(context, R.layout.item_user_list, models);
        mContext = context;
        mCallback = listener;
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;
        // A null convertView means a new row is inflated and its views looked up once; otherwise
        // the Holder from the tag is reused.
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.item_user_list, parent, false);
            holder = new Holder();
            holder.ivProfile = (ImageView) convertView.findViewById(R.id.iv_profile);
            holder.rlyPhoto = (RelativeLayout) convertView.findViewById(R.id.rly_photo);
            holder.tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
            holder.tvNick = (TextView) convertView.findViewById(R.id.tv_nick);
            holder.tvAge = (TextView) convertView.findViewById(R.id.tv_age);
            holder.tvLocation = (TextView) convertView.findViewById(R.id.tv_location);
            holder.tvLike = (TextView) convertView.findViewById(R.id.tv_like);
            holder.rlyLike = (RelativeLayout) convertView.findViewById(R.id.rly_like);
            holder.tvTitle1 = (TextView) convertView.findViewById(R.id.tv_title1);
            holder.tvInfo1 = (TextView) convertView.findViewById(R.id.tv_info1);
            holder.tvTitle2 = (TextView) convertView.findViewById(R.id.tv_title2);
            holder.tvInfo2 = (TextView) convertView.findViewById(R.id.tv_info2);
            holder.tvTitle3 = (TextView) convertView.findViewById(R.id.tv_title3);
            holder.tvInfo3 = (TextView) convertView.findViewById(R.id.tv_info3);
            holder.tvTitle4 = (TextView) convertView.findViewById(R.id.tv_title4);
            holder.tvInfo4 = (TextView) convertView.findViewById(R.id.tv_info4);
            holder.tvTitle5 = (TextView) convertView.findViewById(R.id.tv_title5);
            holder.tvInfo5 = (TextView) convertView.findViewById(R.id.tv_info5);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        UserModel model = getItem(position);
        // Status 1 loads the remote photo and crops it to fill the view; any other value shows a
        // bundled placeholder drawable fitted inside the view. The scale type is set in both
        // branches because a reused row keeps whatever the previous item left.
        if (model.f_photo_status == 1) {
            holder.ivProfile.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage(Constant.SERVER_URL + model.f_photo, holder.ivProfile, Constant.display_option);
        } else {
            holder.ivProfile.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.ivProfile.setImageResource(R.drawable.img_under_examination_sub);
        }
        holder.tvAge.setText(model.f_age + "歳");
        holder.tvLocation.setText(model.f_location);
        holder.tvDescription.setText(model.f_tweet);
        holder.tvNick.setText(model.f_nickname);
        // The five title/value pairs combine fixed labels with per-user values, and height gets a
        // "cm" unit appended to f_height_id.
        holder.tvTitle1.setText("職種");
        holder.tvInfo1.setText(model.f_job);
        holder.tvTitle2.setText("年収");
        holder.tvInfo2.setText(model.f_salary);
        holder.tvTitle3.setText("身長");
        holder.tvInfo3.setText(model.f_height_id + "cm");
        holder.tvTitle4.setText("同居人");
        holder.tvInfo4.setText(model.f_together);
        holder.tvTitle5.setText("休日");
        holder.tvInfo5.setText(model.f_holiday);

        // Each recognised status chooses a background, a label and a left icon. Statuses 0, 2 and
        // 5 use the off background, while 1 and 6 use the on background; 5 also clears the icon.
        // Any other value sets nothing here, so a recycled row keeps the styling from its previous
        // bind.
        if (model.f_like_status == 0) {
            holder.rlyLike.setBackgroundResource(R.drawable.bg_user_like_off);
            holder.tvLike.setText("いいね!");
            holder.tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.button_like_icon, 0, 0, 0);
        } else if (model.f_like_status == 2) {
            holder.rlyLike.setBackgroundResource(R.drawable.bg_user_like_off);
            holder.tvLike.setText("いいね!ありがとう");
            holder.tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.button_thanks_icon, 0, 0, 0);
        } else if (model.f_like_status == 1) {
            holder.rlyLike.setBackgroundResource(R.drawable.bg_user_like_on);
            holder.tvLike.setText("みてね！");
            holder.tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.button_look_icon, 0, 0, 0);
        } else if (model.f_like_status == 6) {
            holder.rlyLike.setBackgroundResource(R.drawable.bg_user_like_on);
            holder.tvLike.setText("みてね！送信済み");
            holder.tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.button_look_icon, 0, 0, 0);
        } else if (model.f_like_status == 5) {
            holder.rlyLike.setBackgroundResource(R.drawable.bg_user_like_off);
            holder.tvLike.setText("メッセージを送る");
            holder.tvLike.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }

        // A new listener is set on every bind so that a recycled row reports its current position.
        // getItem runs at click time, so the callback gets whatever item sits at that index when
        // the row is tapped.
        holder.rlyLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onLikeClick(getItem(position));
                }
            }
        });
        return convertView;
    }

    /**
     * View references looked up once per inflated row and kept as the row's tag.
     */
    private class Holder {
        ImageView ivProfile;
        RelativeLayout rlyPhoto;
        TextView tvDescription;
        TextView tvNick;
        TextView tvAge;
        TextView tvLike;
        TextView tvTitle1;
        TextView tvInfo1;
        TextView tvTitle2;
        TextView tvInfo2;
        TextView tvTitle3;
        TextView tvInfo3;
        TextView tvTitle4;
        TextView tvInfo4;
        TextView tvTitle5;
        TextView tvInfo5;
        TextView tvLocation;
        RelativeLayout rlyLike;
    }
}
