/*
 * Shows the cities in a multi-select dialog as checkboxes and keeps the dialog's m_selectedVal, a
 * comma-separated list of city ids, in step with the boxes. Row 0 acts as "no preference": it is
 * checked exactly when the selection is empty, and tapping it clears the selection. Every tap
 * edits m_selectedVal and then calls notifyDataSetChanged, so all rows re-derive their checked
 * state from that one string.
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
import co.jp.bratedex.model.CityModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

public class SearchOtherCityAdapter extends ArrayAdapter<CityModel>
{
    /**
     * The owning dialog holds the selection string that this adapter reads and writes. The dialog
     * reads it back when a choice is confirmed.
     */
    private SearchOtherDialog mDlg;
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Constructor
     */
    public SearchOtherCityAdapter(Context context, SearchOtherDialog dlg, ArrayList<CityModel> cities)
    {
        super(context, R.layout.item_condition_location, cities);

        this.mContext = context;
        this.mDlg = dlg;
        this.mInflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Override getView method
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final Holder viewHolder;

        if (convertView == null)
        {
            convertView = this.mInflater.inflate(R.layout.item_condition_location, parent, false);

            viewHolder = new Holder();

            viewHolder.rbTitle = (CheckBox)convertView.findViewById(R.id.rb_title);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (Holder)convertView.getTag();
        }

        final CityModel info = this.getItem(position);

        // Row 0 ignores its CityModel and always acts as "no preference".
        if (position == 0)
        {
            viewHolder.rbTitle.setText("こだわらない");
            viewHolder.rbTitle.setChecked(mDlg.m_selectedVal.isEmpty());
        }
        else
        {
            viewHolder.rbTitle.setText(info.f_city_name);
            String[] arrs = mDlg.m_selectedVal.split(",");
            // Membership is tested by exact string match on the split ids, so "1" does not match
            // "12".
            viewHolder.rbTitle.setChecked(Arrays.asList(arrs).contains(info.f_city_id + ""));
        }

        viewHolder.rbTitle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The checkbox has already toggled when onClick runs, so state is the new value.
                boolean state = viewHolder.rbTitle.isChecked();

                if (position == 0)
                { // こだわらない
                    // Clearing empties the selection even if row 0 was tapped while already
                    // checked. The refresh below then re-checks it.
                    mDlg.m_selectedVal = "";
                }
                else if (position > 0 && state)
                { // Checked
                    if (mDlg.m_selectedVal.length() > 0)
                    {
                        // New ids are appended, so "3,7" becomes "3,7,9" when city 9 is checked.
                        mDlg.m_selectedVal += ("," + info.f_city_id);
                    }
                    else
                    {
                        mDlg.m_selectedVal = info.f_city_id + "";
                    }
                }
                else if (position > 0 && !state)
                { // Unchecked
                    String[] arrs = mDlg.m_selectedVal.split(",");

                    // Unchecking the only selected city leaves the empty string, which re-checks
                    // row 0.
                    if (arrs.length == 1)
                    {
                        mDlg.m_selectedVal = "";
                    }
                    else
                    {
                        LinkedList<String> ids = new LinkedList<>(Arrays.asList(arrs));
                        // The id is removed by value, so unchecking city 7 in "3,7,9" leaves
                        // "3,9".
                        ids.remove(ids.get(ids.indexOf(info.f_city_id + "")));
                        mDlg.m_selectedVal = TextUtils.join(",", ids);
                    }
                }

                // Redraws every row, so row 0 and the city rows reflect the updated string
                // together.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Holder for View items
     */
    private class Holder
    {
        CheckBox rbTitle;
    }
}
