/*
 * Renders chat messages as list rows, with a day header above the first message of each day.
 * Messages sent by the signed-in user go in one layout and all others in the other. The sender is
 * compared with the QuickBlox id held by UserManager, and every incoming message is labelled with
 * the single UserModel passed to the constructor. Headers are decided by formatting the previous
 * item's send time in the same pattern and comparing the text.
 */
package co.jp.bratedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.jp.bratedex.R;
import co.jp.bratedex.common.Constant;
import co.jp.bratedex.common.UserManager;
import co.jp.bratedex.common.Util;
import co.jp.bratedex.model.UserModel;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quickblox.chat.model.QBChatMessage;

import java.util.ArrayList;

public class ChatMsgAdapter extends ArrayAdapter<QBChatMessage> {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Profile of the other participant; its nickname and photo are applied to every message not
     * sent by the current user.
     */
    private UserModel mUser;
    public ChatMsgAdapter(Context context, ArrayList<QBChatMessage> arr, UserModel user) {
        super(context, R.layout.item_chat_msg, arr);
        mContext = context;
        mUser = user;
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Holder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_chat_msg, parent, false);
            holder = new Holder();

            holder.ivYourPhoto = (ImageView) view.findViewById(R.id.iv_your_photo);

            holder.tvDate = (TextView) view.findViewById(R.id.tv_date);
            holder.tvMyMsg = (TextView) view.findViewById(R.id.tv_my_msg);
            holder.tvMyTime = (TextView) view.findViewById(R.id.tv_my_time);
            holder.tvYourTime = (TextView) view.findViewById(R.id.tv_your_time);
            holder.tvYourName = (TextView) view.findViewById(R.id.tv_your_name);
            holder.tvYourMsg = (TextView) view.findViewById(R.id.tv_your_msg);

            holder.llyMy = (LinearLayout) view.findViewById(R.id.lly_my);
            holder.llyYour = (LinearLayout) view.findViewById(R.id.lly_your);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }


        QBChatMessage info = getItem(position);
        // The sent time is multiplied by 1000, treating it as seconds, so 1,700,000,000 becomes
        // 1,700,000,000,000 before formatting. The header text set here is also what the
        // comparison below reads back.
        holder.tvDate.setText(Util.convertDateStr(info.getDateSent() * 1000, "M.d(EEEE)"));
        // Both branches set the visibility of both layouts, because a recycled row may still show
        // the other side from its previous message.
        if (info.getSenderId() == UserManager.getInstance().quickbloxid) {
            holder.llyMy.setVisibility(View.VISIBLE);
            holder.llyYour.setVisibility(View.GONE);
            holder.tvMyTime.setText(Util.convertDateStr(info.getDateSent() * 1000, "a hh:mm"));
            holder.tvMyMsg.setText(info.getBody());
        } else {
            holder.llyMy.setVisibility(View.GONE);
            holder.llyYour.setVisibility(View.VISIBLE);

            holder.tvYourMsg.setText(info.getBody());
            holder.tvYourTime.setText(Util.convertDateStr(info.getDateSent() * 1000, "a hh:mm"));
            holder.tvYourName.setText(mUser.f_nickname);
            ImageLoader.getInstance().displayImage(Constant.SERVER_URL + mUser.f_photo, holder.ivYourPhoto, Constant.display_option);
        }

        // The date header is shown only when the day differs from the previous message
        if (position == 0) {
            holder.tvDate.setVisibility(View.VISIBLE);
        } else {
            // The previous message's time is formatted with the same pattern, so two messages sent
            // on the same day produce identical strings and the header of the later one is hidden.
            String str = Util.convertDateStr(getItem(position - 1).getDateSent() * 1000, "M.d(EEEE)");
            if (str.equals(holder.tvDate.getText().toString())) {
                holder.tvDate.setVisibility(View.GONE);
            } else {
                holder.tvDate.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    private class Holder {
        TextView tvDate;
        TextView tvYourMsg;
        TextView tvMyMsg;
        TextView tvYourTime;
        TextView tvMyTime;
        TextView tvYourName;
        ImageView ivYourPhoto;

        LinearLayout llyMy;
        LinearLayout llyYour;
    }
}
