/*
 * Lists countries as checkboxes for the location condition dialog, mirroring each CountryModel's
 * _selected flag. On every bind the checkbox takes the model's flag, then a new listener is
 * attached that copies later taps back into that model. The checked state survives scrolling
 * because it is stored in the data, not in the reused row.
 */
package co.jp.bratedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.dialog.ConditionLocationDialog;
import co.jp.bratedex.model.CountryModel;

import java.util.ArrayList;

public class ConditionLocationCountryAdapter extends ArrayAdapter<CountryModel> {
    private Context mContext;
    private LayoutInflater mInflater;
    private ConditionLocationDialog mDlg;

    public ConditionLocationCountryAdapter(Context context, ConditionLocationDialog dlg, ArrayList<CountryModel> arr) {
        super(context, R.layout.item_condition_location, arr);
        mContext = context;
        mDlg = dlg;
        mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent){
        Holder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_condition_location, parent, false);
            holder = new Holder();
            holder.rbTitle = (CheckBox)view.findViewById(R.id.rb_title);

            view.setTag(holder);
        }else{
            holder = (Holder)view.getTag();
        }


        // Captured by the listener below, which ties the checkbox to this one country.
        final CountryModel info = getItem(position);
        holder.rbTitle.setText(info.f_country_name);
        // Detach the recycled row's listener so setChecked does not update the previous item
        holder.rbTitle.setOnCheckedChangeListener(null);
        holder.rbTitle.setChecked(info._selected);
        holder.rbTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a user tap reaches this point for the current item, because the checkbox is
                // set from the model before the listener is attached.
                info._selected = isChecked;
            }
        });

        return view;
    }

    private class Holder {
        CheckBox rbTitle;
    }

}
