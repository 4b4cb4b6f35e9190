/*
 * Shows one checkbox per housemate choice and keeps the ticks in step with the dialog's shared
 * selection string. getView reads the string to tick rows, and each click rewrites it and redraws
 * the whole list so that row 0 and the other rows agree.
 */
package co.jp.bratedex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.dialog.SearchOtherDialog;
import co.jp.bratedex.model.TogetherModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Adapter for housemate choices. Row 0 means "no preference", and the selection is the dialog's
 * m_selectedVal, a comma-joined id string such as "1,4".
 */
public class SearchOtherTogetherAdapter extends ArrayAdapter<TogetherModel> {

    private Context mContext;
    private LayoutInflater mInflater;
    private SearchOtherDialog mDlg;

    public SearchOtherTogetherAdapter(Context context, SearchOtherDialog dlg, ArrayList<TogetherModel> data) {
        super(context, R.layout.item_condition_location, data);
        mContext = context;
        mDlg = dlg;
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_condition_location, parent, false);
            viewHolder = new Holder();
            viewHolder.rbTitle = (CheckBox) convertView.findViewById(R.id.rb_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (Holder) convertView.getTag();
        }
        final TogetherModel info = getItem(position);
        // Row 0 is ticked only while nothing is chosen, and its model's name is not shown.
        if(position ==0) {
            viewHolder.rbTitle.setText("こだわらない");
            viewHolder.rbTitle.setChecked(mDlg.m_selectedVal.isEmpty());
        } else {
            viewHolder.rbTitle.setText(info.f_together_name);
            // Ids are compared as whole strings, so id 4 ticks its row when the selection is "1,4"
            // but not when it is "14".
            String[] ids = mDlg.m_selectedVal.split(",");
            viewHolder.rbTitle.setChecked(Arrays.asList(ids).contains(info.f_together_id + ""));
        }

        final Holder holder = viewHolder;
        viewHolder.rbTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox flips its own state before the click listener runs, so this is the
                // state after the tap.
                boolean ischecked = holder.rbTitle.isChecked();
                if(position == 0) {
                    // Choosing row 0 empties the selection whatever its tick state, and the redraw
                    // then unticks every other row.
                    mDlg.m_selectedVal = "";
                } else if(position >0 && ischecked) {
                    // Checking id 7 turns "1" into "1,7" and turns "" into "7".
                    if(mDlg.m_selectedVal.length() >0)
                        mDlg.m_selectedVal += "," + info.f_together_id;
                    else
                        mDlg.m_selectedVal = "" + info.f_together_id;
                } else if(position >0 && !ischecked) {
                    // An empty string also splits into one element, so unticking the only chosen
                    // id, as in "4", leaves "".
                    if(mDlg.m_selectedVal.split(",").length == 1){
                        mDlg.m_selectedVal = "";
                    } else {
                        // The split array has a fixed size, so it is copied into a list that
                        // allows removal; unticking 4 in "1,4" leaves "1".
                        List<String> ids = new LinkedList<>(Arrays.asList(mDlg.m_selectedVal.split(",")));
                        ids.remove(ids.get(ids.indexOf(info.f_together_id + "")));
                        mDlg.m_selectedVal = TextUtils.join(",", ids);
                    }
                }
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    private class Holder {
        CheckBox rbTitle;
    }
}
