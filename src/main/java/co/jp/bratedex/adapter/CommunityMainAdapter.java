/*
 * Renders a vertical list in which each row is a titled section holding a horizontal list of
 * communities. Each bind creates a new CommunityMainItemAdapter for that row's list and attaches
 * click handlers. Tapping a community opens the detail screen with that community, and the more
 * link opens the list screen for the section's type.
 */
package co.jp.bratedex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.main.community.CommunityDetailActivity;
import co.jp.bratedex.activity.main.community.CommunityListActivity;
import co.jp.bratedex.common.HorizontalListView;
import co.jp.bratedex.model.CommunityModel;

import java.util.ArrayList;

public class CommunityMainAdapter  extends ArrayAdapter<ArrayList<CommunityModel>> {
    private Context mContext;
    private LayoutInflater mInflater;

    public CommunityMainAdapter(Context context, ArrayList<ArrayList<CommunityModel>> arr) {
        super(context, R.layout.item_community_main, arr);
        mContext = context;
        mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent){
        Holder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_community_main, parent, false);
            holder = new Holder();
            holder.tvTitle = (TextView)view.findViewById(R.id.tv_title);
            holder.tvMore = (TextView) view.findViewById(R.id.tv_more);
            holder.hlvList = (HorizontalListView) view.findViewById(R.id.hlvList);

            view.setTag(holder);
        }else{
            holder = (Holder)view.getTag();
        }


        final ArrayList<CommunityModel> info = getItem(position);
        // Positions 0 to 3 receive fixed section titles; a row at any other position is not given
        // a title here.
        if (position == 0) {
            holder.tvTitle.setText("人気コミュニティ");
        } else if (position == 1) {
            holder.tvTitle.setText("おすすめコミュニティ");
        } else if (position == 2) {
            holder.tvTitle.setText("新着コミュニティ");
        } else if (position == 3) {
            holder.tvTitle.setText("殿堂入リ");
        }

        // A fresh inner adapter per bind replaces whatever a recycled row showed before.
        CommunityMainItemAdapter adapter = new CommunityMainItemAdapter(mContext, info);
        holder.hlvList.setAdapter(adapter);
        // Listeners are reset on every bind so they capture this row's list and position rather
        // than those of a row previously shown in the recycled view.
        holder.hlvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
                Intent intent = new Intent(mContext, CommunityDetailActivity.class);
                // The tapped index selects the community from this row's list, which is passed as
                // the "community" extra.
                intent.putExtra("community", info.get(itemPosition));
                mContext.startActivity(intent);
            }
        });



        holder.tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CommunityListActivity.class);
                // The section type is one-based, so the row at position 2 requests community_type
                // 3.
                intent.putExtra("community_type", position + 1);
                mContext.startActivity(intent);
            }
        });

        return view;
    }

    private class Holder {
        TextView tvTitle;
        TextView tvMore;
        HorizontalListView hlvList;
    }

}
