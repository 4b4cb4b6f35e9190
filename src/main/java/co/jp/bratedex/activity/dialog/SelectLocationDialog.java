/*
 * A translucent full-screen dialog for choosing a city or a country. It opens on a choice panel,
 * and tapping one of two rows swaps that panel for a list backed by the city adapter or the
 * country adapter. On Set it hands the held city_id and country_id to the OnSelectLocation
 * listener. Both ids are positions in the lists given to the constructor.
 */
package co.jp.bratedex.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.jp.bratedex.R;
import co.jp.bratedex.adapter.SelectLocationCityAdapter;
import co.jp.bratedex.adapter.SelectLocationCountryAdapter;
import co.jp.bratedex.model.CityModel;
import co.jp.bratedex.model.CountryModel;

import java.util.ArrayList;

public class SelectLocationDialog extends Dialog {
    ListView lsvList;

    SelectLocationCityAdapter m_adapter_city;

    SelectLocationCountryAdapter m_adapter_country;

    /**
     * Records which list the two choice rows last put on screen: "city" for the first row,
     * "country" for the second.
     */
    String selectType = "city";

    LinearLayout llySelect;

    TextView tvCity, tvCountry;

    Context mContext;
    public interface OnSelectLocation {
        public void select(int city_id, int country_id);
    }
    OnSelectLocation mCallback;

    ArrayList<CountryModel> m_arrCountry;
    ArrayList<CityModel> m_arrCity;

    /**
     * Public, so code holding this dialog can change either id before Set reports them; -1 means
     * nothing chosen, as onCreate checks.
     */
    public int country_id;
    public int city_id;

    /**
     * Only stores its arguments; the views and adapters are built later in onCreate, so neither
     * list is read until the dialog is shown.
     */
    public SelectLocationDialog(Context cxt, ArrayList<CountryModel> arr_country, ArrayList<CityModel> arr_city, int cid, int ccid, OnSelectLocation listener) {
        super(cxt, android.R.style.Theme_Translucent_NoTitleBar);

        mContext = cxt;
        m_arrCountry = arr_country;
        m_arrCity = arr_city;
        country_id = cid;
        city_id = ccid;
        mCallback = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dims the screen behind the translucent dialog to 80% so the picker stands out.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_select_location);

        lsvList = (ListView) findViewById(R.id.lsvList);
        llySelect = (LinearLayout) findViewById(R.id.lly_select);
        tvCity = (TextView) findViewById(R.id.tv_city);
        tvCountry = (TextView) findViewById(R.id.tv_country);

        // The ids are used directly as list indexes, so a value other than -1 must be inside its
        // list. A set city wins: with city_id 3 and country_id 0, only the city label is filled,
        // from m_arrCity.get(3).
        if (city_id != -1) {
            tvCity.setText(m_arrCity.get(city_id).f_city_name);
        } else if (country_id != -1) {
            tvCountry.setText(m_arrCountry.get(country_id).f_country_name);
        }

        // Both adapters are built once and given this dialog. The click handlers below only swap
        // which adapter the shared ListView shows.
        m_adapter_city = new SelectLocationCityAdapter(mContext, this, m_arrCity);
        m_adapter_country = new SelectLocationCountryAdapter(mContext, this, m_arrCountry);

        // Hides the choice panel and shows the city list in its place; the second row does the
        // same with the country list.
        findViewById(R.id.rly_japan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectType = "city";
                llySelect.setVisibility(View.GONE);
                lsvList.setVisibility(View.VISIBLE);
                lsvList.setAdapter(m_adapter_city);
            }
        });

        findViewById(R.id.rly_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectType = "country";
                llySelect.setVisibility(View.GONE);
                lsvList.setVisibility(View.VISIBLE);
                lsvList.setAdapter(m_adapter_country);
            }
        });

        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Dismisses first, then reports both ids as they stand, including -1 for an unset one.
        // Cancel dismisses without calling the listener at all.
        findViewById(R.id.tv_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                mCallback.select(city_id, country_id);
            }
        });
    }
}
