/*
 * Renders each city name as a radio button whose tick is read from the dialog. A tap writes the
 * tapped position back into the dialog and redraws, so a city choice and a country choice never
 * stand together.
 */
package co.jp.bratedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.dialog.SelectLocationDialog;
import co.jp.bratedex.model.CityModel;

import java.util.ArrayList;

/**
 * Single-choice city list for SelectLocationDialog. The choice is written to the dialog's city_id
 * as a list position, and any country choice is cleared.
 */
public class SelectLocationCityAdapter extends ArrayAdapter<CityModel> {
    private LayoutInflater mInflater;
    private SelectLocationDialog mDlg;

    public SelectLocationCityAdapter(Context context, SelectLocationDialog dlg, ArrayList<CityModel> arr) {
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

        holder.rbTitle.setText(getItem(position).f_city_name);
        // Ids are list positions, and -1 matches no row, so after a country is picked no city is
        // ticked.
        holder.rbTitle.setChecked(mDlg.city_id == position);
        // The listener is set again on every bind because a recycled row may now stand for a
        // different position.
        holder.rbTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDlg.city_id = position;
                mDlg.country_id = -1;
                // Redrawing unticks the row chosen before, since its getView now sees a different
                // city_id.
                notifyDataSetChanged();
            }
        });

        return view;
    }

    private class Holder {
        RadioButton rbTitle;
    }
}
