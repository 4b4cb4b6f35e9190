/*
 * Lets the user pick a location filter as either Japanese cities or other countries, and reports
 * it through OnConditionLocation as a pair of id strings. The pair has three forms: country "1"
 * with a comma list of city ids, a comma list of country ids with city "0", or both empty for no
 * preference. onCreate turns the incoming pair into a label, and the Japan and Other buttons then
 * swap the choice panel for a list backed by the matching adapter. The Set handler reads the
 * _selected flags on the shared model lists, rebuilds the pair, dismisses and calls back.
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
import co.jp.bratedex.adapter.ConditionLocationCityAdapter;
import co.jp.bratedex.adapter.ConditionLocationCountryAdapter;
import co.jp.bratedex.model.CityModel;
import co.jp.bratedex.model.CountryModel;

import java.util.ArrayList;

public class ConditionLocationDialog extends Dialog {

    /**
     * Decides which list Set reads. It starts as "city", so pressing Set before choosing either
     * list collects city selections.
     */
    String selectType = "city";
    public String country_id, city_id;
    ArrayList<CountryModel> m_arrCountry;
    ArrayList<CityModel> m_arrCity;

    Context mContext;
    OnConditionLocation mCallback;
    LinearLayout llySelect;
    TextView tvCity, tvCountry;
    ListView lsvList;
    ConditionLocationCityAdapter m_adapter_city;
    ConditionLocationCountryAdapter m_adapter_country;

    /**
     * The model lists are kept by reference and handed to the adapters, so their _selected flags
     * are what Set later reads. cc_id and ct_id take the pair form described above and must be
     * non-null when onCreate runs.
     */
    public ConditionLocationDialog(Context context, ArrayList<CountryModel> arrCountry, ArrayList<CityModel> arrCity, String cc_id, String ct_id, OnConditionLocation mCallback) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mContext = context;
        m_arrCountry = arrCountry;
        m_arrCity = arrCity;

        country_id = cc_id;
        city_id = ct_id;

        this.mCallback = mCallback;
    }

    public interface OnConditionLocation {
        public void select(String cc_id, String ct_id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh LayoutParams replaces the window attributes, dimming what lies behind the
        // translucent dialog to 0.8.
        WindowManager.LayoutParams layout = new WindowManager.LayoutParams();
        layout.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layout.dimAmount = 0.8f;
        getWindow().setAttributes(layout);
        setContentView(R.layout.dialog_condition_location);

        lsvList = findViewById(R.id.lsvList);
        llySelect = findViewById(R.id.lly_select);
        tvCity = findViewById(R.id.tv_city);
        tvCountry = findViewById(R.id.tv_country);

        // City "0" marks a country selection, so each country id becomes a list position by
        // subtracting 2 and the names are joined. For example, "3,4" shows the names at positions
        // 1 and 2. The trailing comma is cut off afterwards.
        if (city_id.equals("0")) {
            String tmpstr = "";
            String[] tmp = country_id.split(",");
            for (int i = 0; i < tmp.length; i++) {
                CountryModel tempCM = m_arrCountry.get(Integer.parseInt(tmp[i]) - 2);
                tmpstr += tempCM.f_country_name + ",";
            }
            tmpstr = tmpstr.substring(0, tmpstr.length() - 1);
            tvCountry.setText(tmpstr);
        } else if (country_id.equals("1")) {
            String tmpstr = "";
            String[] tmp = city_id.split(",");
            for (int i = 0; i < tmp.length; i++) {
                CityModel tempTM = m_arrCity.get(Integer.parseInt(tmp[i]) - 1);
                tmpstr += tempTM.f_city_name + ",";
            }
            tmpstr = tmpstr.substring(0, tmpstr.length() - 1);
            tvCity.setText(tmpstr);
        }

        m_adapter_city = new ConditionLocationCityAdapter(mContext, ConditionLocationDialog.this, m_arrCity);
        m_adapter_country = new ConditionLocationCountryAdapter(mContext, ConditionLocationDialog.this, m_arrCountry);
        // No preference clears both ids, so the caller receives the empty pair.
        findViewById(R.id.rly_dont_care).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                country_id = "";
                city_id = "";
                dismiss();

                mCallback.select(country_id, city_id);
            }
        });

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

        // Cancel closes without calling back, and country_id and city_id keep the values they had.
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        findViewById(R.id.tv_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selected ids are joined in list order. For example, cities 2 and 9 selected give
                // country "1" and city "2,9", while nothing selected gives the empty pair.
                if (selectType.equals("city")) {
                    String tmpstr = "";
                    for (int i = 0; i < m_arrCity.size(); i++) {
                        CityModel tempTM = m_arrCity.get(i);
                        if (tempTM._selected == true) {
                            tmpstr += tempTM.f_city_id + ",";
                        }
                    }
                    if (tmpstr.length() > 0) {
                        country_id = "1";
                        city_id = tmpstr.substring(0, tmpstr.length() - 1);
                    } else {
                        country_id = "";
                        city_id = "";
                    }
                } else {
                    // Countries 4 and 6 selected give country "4,6" and city "0", the form that
                    // onCreate reads back into a label.
                    String tmpstr = "";
                    for (int i = 0; i < m_arrCountry.size(); i++) {
                        CountryModel tempCM = m_arrCountry.get(i);
                        if (tempCM._selected == true) {
                            tmpstr += tempCM.f_country_id + ",";
                        }
                    }
                    if (tmpstr.length() > 0) {
                        country_id = tmpstr.substring(0, tmpstr.length() - 1);
                        city_id = "0";
                    } else {
                        country_id = "";
                        city_id = "";
                    }
                }


                dismiss();

                mCallback.select(country_id, city_id);
            }
        });
    }
}
