/*
 * Binds community categories to list rows, each showing the category image and its name followed
 * by a count in parentheses. getView inflates a row only for a null convertView and caches the
 * image and text views in a Holder set as the row's tag.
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
import co.jp.bratedex.model.CommunityCategoryModel;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CommunityCategoryAdapter extends ArrayAdapter<CommunityCategoryModel> {
    private Context mContext;
    private LayoutInflater mInflater;

    public CommunityCategoryAdapter(Context context, ArrayList<CommunityCategoryModel> arr) {
        super(context, R.layout.item_community_category, arr);
        mContext = context;
        mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent){
        Holder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_community_category, parent, false);
            holder = new Holder();
            holder.ivCategory = (ImageView)view.findViewById(R.id.iv_category);
            holder.tvCategory = (TextView)view.findViewById(R.id.tv_category);

            view.setTag(holder);
        }else{
            holder = (Holder)view.getTag();
        }

        CommunityCategoryModel info = getItem(position);
        // The count is appended in parentheses, so a category with cnt 5 displays as its name
        // followed by "(5)".
        holder.tvCategory.setText(info.f_community_category_name + "(" + info.cnt + ")");
        // The image path is prefixed with the server base URL and loaded asynchronously with the
        // shared display options.
        ImageLoader.getInstance().displayImage(Constant.SERVER_URL + info.f_photo, holder.ivCategory, Constant.display_option);
        return view;
    }

    private class Holder {
        ImageView ivCategory;
        TextView tvCategory;
    }

}
