/*
 * Binds a list of communities to rows of the chat community layout, one community per row, each
 * showing its photo and name. getView inflates a row only when no recycled view is given. It keeps
 * the row's two child views in a Holder stored as the view's tag, so recycled rows skip the
 * lookups.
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

public class ChatCommunityAdapter  extends ArrayAdapter<CommunityModel> {
    private Context mContext;
    private LayoutInflater mInflater;

    public ChatCommunityAdapter(Context context, ArrayList<CommunityModel> arr) {
        super(context, R.layout.item_chat_community, arr);
        mContext = context;
        mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent){
        // The holder is looked up once per inflated row and reused whenever the list passes the
        // same view back.
        Holder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_chat_community, parent, false);
            holder = new Holder();
            holder.ivPhoto = (ImageView)view.findViewById(R.id.iv_photo);
            holder.tvCommunity = (TextView)view.findViewById(R.id.tv_community);

            view.setTag(holder);
        }else{
            holder = (Holder)view.getTag();
        }

        CommunityModel info = getItem(position);
        // The photo path from the model is appended to the server base URL and loaded
        // asynchronously into the row's image view.
        ImageLoader.getInstance().displayImage(Constant.SERVER_URL + info.f_photo, holder.ivPhoto, Constant.display_option);

        holder.tvCommunity.setText(info.f_community_name);

        return view;
    }

    private class Holder {
        ImageView ivPhoto;
        TextView tvCommunity;
    }

}
