/*
 * Lists HolidayModel items as checkboxes whose state both mirrors and edits m_selectedVal on the
 * SearchOtherDialog passed in. That value is a comma-separated string of chosen holiday ids and is
 * empty when none is chosen. getView binds each row from that string, and each row's click
 * listener rewrites it and then redraws the list. Row 0 stands for the empty selection.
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
import co.jp.bratedex.model.HolidayModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class SearchOtherHolidayAdapter extends ArrayAdapter<HolidayModel> {

    private Context mContext;
    private LayoutInflater mInflater;
    private SearchOtherDialog mDlg;

    public SearchOtherHolidayAdapter(Context context, SearchOtherDialog dlg, ArrayList<HolidayModel> data) {
        super(context, R.layout.item_condition_location, data);
        mContext = context;
        mDlg = dlg;
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        Holder viewHolder;
        // Inflates only when no recycled view is offered; the Holder kept in the view's tag saves
        // repeating the CheckBox lookup on reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_condition_location, parent, false);
            viewHolder = new Holder();
            viewHolder.rbTitle = (CheckBox) convertView.findViewById(R.id.rb_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (Holder) convertView.getTag();
        }
        final HolidayModel info = getItem(position);
        // Row 0 shows a fixed label rather than an item's name, and is checked exactly when the
        // selection string is empty.
        if(position ==0) {
            viewHolder.rbTitle.setText("こだわらない");
            viewHolder.rbTitle.setChecked(mDlg.m_selectedVal.isEmpty());
        } else {
            viewHolder.rbTitle.setText(info.f_holiday_name);
            String[] ids = mDlg.m_selectedVal.split(",");
            viewHolder.rbTitle.setChecked(Arrays.asList(ids).contains(info.f_holiday_id + ""));
        }

        final Holder holder = viewHolder;
        viewHolder.rbTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox flips its own state before this listener runs, so this holds the
                // state the user just chose.
                boolean ischecked = holder.rbTitle.isChecked();
                if(position == 0) {
                    mDlg.m_selectedVal = "";
                } else if(position >0 && ischecked) {
                    if(mDlg.m_selectedVal.length() >0)
                        mDlg.m_selectedVal += "," + info.f_holiday_id;
                    else
                        mDlg.m_selectedVal = "" + info.f_holiday_id;
                } else if(position >0 && !ischecked) {
                    // With one id left, say "2", unchecking clears the string; otherwise "2,5"
                    // minus 5 is split, pruned and rejoined as "2".
                    if(mDlg.m_selectedVal.split(",").length == 1){
                        mDlg.m_selectedVal = "";
                    } else {
                        List<String> ids = new LinkedList<>(Arrays.asList(mDlg.m_selectedVal.split(",")));
                        ids.remove(ids.get(ids.indexOf(info.f_holiday_id + "")));
                        mDlg.m_selectedVal = TextUtils.join(",", ids);
                    }
                }
                // Redrawing rebinds every row from the new string, so row 0 stays checked when
                // clicked again and clears once an id is added.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    private class Holder {
        CheckBox rbTitle;
    }
}
