/*
 * Binds communities to the items of a horizontal list, each showing the community photo, name and
 * member count. A row is inflated only when no recycled view is supplied, and its three child
 * views are kept in a Holder stored as the view's tag.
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

public class CommunityMainItemAdapter  extends ArrayAdapter<CommunityModel> {
    private Context mContext;
    private LayoutInflater mInflater;

    public CommunityMainItemAdapter(Context context, ArrayList<CommunityModel> arr) {
        super(context, R.layout.item_community_main_item, arr);
        mContext = context;
        mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent){
        Holder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_community_main_item, parent, false);
            holder = new Holder();
            holder.ivPhoto = (ImageView)view.findViewById(R.id.iv_photo);
            holder.tvCommunity = (TextView)view.findViewById(R.id.tv_community);
            holder.tvMemCnt = (TextView)view.findViewById(R.id.tv_mem_count);

            view.setTag(holder);
        }else{
            holder = (Holder)view.getTag();
        }

        CommunityModel info = getItem(position);
        // The photo path is appended to the server base URL and loaded asynchronously into the
        // image view.
        ImageLoader.getInstance().displayImage(Constant.SERVER_URL + info.f_photo, holder.ivPhoto, Constant.display_option);
        holder.tvCommunity.setText(info.f_community_name);
        // The member count is wrapped with parentheses and the 人 counter, so an f_mem_cnt of 12
        // displays as "(12人)".
        holder.tvMemCnt.setText("(" + info.f_mem_cnt + "人)");
        return view;
    }

    private class Holder {
        ImageView ivPhoto;
        TextView tvCommunity;
        TextView tvMemCnt;
    }

}
