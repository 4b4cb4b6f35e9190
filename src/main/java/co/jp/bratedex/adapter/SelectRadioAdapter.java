/*
 * Shows each string as a radio button ticked from the dialog's current_index. A tap stores the new
 * index in the dialog and redraws the list, so the dialog reads the choice from that field.
 */
package co.jp.bratedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.dialog.SelectRadioDialog;

import java.util.ArrayList;

/**
 * Single-choice list for SelectRadioDialog. The dialog's current_index is 1-based (0 = none), so
 * row p is ticked when current_index is p + 1.
 */
public class SelectRadioAdapter extends ArrayAdapter<String> {
    private LayoutInflater mInflater;
    private SelectRadioDialog mDlg;

    public SelectRadioAdapter(Context context, SelectRadioDialog dlg, ArrayList<String> arr) {
        super(context, R.layout.item_select_radio, arr);
        mDlg = dlg;
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        Holder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_select_radio, parent, false);
            holder = new Holder();
            holder.rbTitle = (RadioButton) view.findViewById(R.id.rb_title);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        holder.rbTitle.setText(getItem(position));
        // With current_index 0 no row matches, so nothing is ticked until the user taps.
        holder.rbTitle.setChecked(mDlg.current_index == position + 1);
        // Set on every bind, since a recycled view can stand for a new position.
        holder.rbTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the first row stores 1 and tapping the third stores 3; the redraw then
                // clears the old tick.
                mDlg.current_index = position + 1;
                notifyDataSetChanged();
            }
        });

        return view;
    }

    private class Holder {
        RadioButton rbTitle;
    }
}
