/*
 * Renders the list of search conditions, one row per SearchConditionModel, and lets the user edit
 * each condition in place. Each row's f_search_type (1 to 10) selects its title, the editor that a
 * tap opens, and how its two string values f_search_condition1 and f_search_condition2 are turned
 * into display text. Taps open a picker dialog, a multi-select dialog or a list alert from the
 * hosting activity, and their callbacks write the new values straight into the shared model
 * object. Most of them then call getView again on the same row view to redraw it. Lookup lists for
 * jobs, smoking, cohabitants, holidays, cities, countries and salaries are read from the activity.
 */
package co.jp.bratedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.BaseActivity;
import co.jp.bratedex.activity.dialog.SearchOtherDialog;
import co.jp.bratedex.activity.dialog.SearchPickerDialog;
import co.jp.bratedex.activity.main.search.SearchConditionActivity;
import co.jp.bratedex.model.SearchConditionModel;

import java.util.ArrayList;

/**
 * An empty condition string means no preference, and it is shown as "こだわらない". Numbers are stored
 * as decimal strings, and multiple selections are stored as comma-separated ids.
 */
public class SearchConditionAdapter extends ArrayAdapter<SearchConditionModel>
{
    private SearchConditionActivity mAct;
    private LayoutInflater mInflater;

    /**
     * Labels for the location list alert. The chosen index becomes the stored code: 0 gives "", 1
     * gives "1" and 2 gives "2".
     */
    String[] m_arrLocation = { "こだわらない", "日本", "海外" };
    /**
     * Row titles, indexed by f_search_type - 1. For example, type 4 gives index 3, "身長".
     */
    String[] _strTitles = { "年齢", "居住地", "職種", "身長", "タバコ", "年俸", "同居人", "休日", "登録日が3日以内", "並べ替え" };
    /**
     * Sort order labels. The chosen index is stored in f_search_condition1 as a string, with index
     * 0 stored as "".
     */
    String[] m_arrSorting = { "おすすめ順", "いいね!の多い順", "ログインが新しい順", "登録日が新しい順", "Facebookの友達の多い順" };

    /**
     * Constructor
     */
    public SearchConditionAdapter(Context context, ArrayList<SearchConditionModel> objects)
    {
        super(context, R.layout.item_search, objects);

        // The cast requires the adapter to be created from a SearchConditionActivity. Any other
        // Context throws ClassCastException here.
        this.mAct = (SearchConditionActivity)context;
        this.mInflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Override getView method
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final Holder viewHolder;
        final View finalConvertView;

        // Standard view-holder reuse: a new row view is inflated only when there is nothing to
        // recycle, and its child views are cached in the tag.
        if (convertView == null)
        {
            finalConvertView = this.mInflater.inflate(R.layout.item_search, parent, false);

            viewHolder = new Holder();

            viewHolder.llyTop = (LinearLayout)finalConvertView.findViewById(R.id.lly_top);
            viewHolder.tvTop = (TextView)finalConvertView.findViewById(R.id.tv_top);
            viewHolder.tvTitle = (TextView)finalConvertView.findViewById(R.id.tv_title);
            viewHolder.tvCon1 = (TextView)finalConvertView.findViewById(R.id.tv_condition1);
            viewHolder.tvCon2 = (TextView)finalConvertView.findViewById(R.id.tv_condition2);
            viewHolder.swRegIn3 = (Switch)finalConvertView.findViewById(R.id.sw_regin3);

            finalConvertView.setTag(viewHolder);
        }
        else
        {
            finalConvertView = convertView;
            viewHolder = (Holder)finalConvertView.getTag();
        }

        final SearchConditionModel info = this.getItem(position);

        // The section header is shown only above positions 0 and 8. Position 0 gets the first
        // label, and position 8 gets "検索設定".
        viewHolder.llyTop.setVisibility((position == 0 || position == 8) ? View.VISIBLE : View.GONE);
        viewHolder.tvTop.setText(position == 0 ? "Sekaikoiプロフ" : "検索設定");
        // An f_search_type outside 1 to 10 would index outside _strTitles and throw.
        viewHolder.tvTitle.setText(this._strTitles[info.f_search_type - 1]);
        // The switch row is chosen by position (8), not by f_search_type. The list order must
        // therefore put the switch condition at index 8.
        viewHolder.swRegIn3.setVisibility(position == 8 ? View.VISIBLE : View.GONE);

        if (position == 8)
        {
            viewHolder.tvCon1.setVisibility(View.GONE);
            viewHolder.tvCon2.setVisibility(View.GONE);

            // The switch state is stored as "1" when on and "" when off, in f_search_condition1.
            viewHolder.swRegIn3.setChecked(info.f_search_condition1.equals("1"));
            viewHolder.swRegIn3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    info.f_search_condition1 = (isChecked ? "1" : "");
                }
            });
        }
        else
        {
            viewHolder.tvCon1.setVisibility(View.VISIBLE);
            viewHolder.tvCon2.setVisibility(View.VISIBLE);
            // Listeners are replaced on every bind, so a recycled view always acts on the model of
            // the position it is currently showing.
            viewHolder.tvCon1.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (info.f_search_type == 1)
                    { // age
                        moveSelectPicker("age", info, position, finalConvertView, parent);
                    }
                    else if (info.f_search_type == 2)
                    { // location
                        // Location first asks Japan or overseas via a list alert. The city or
                        // country choice is made later through tvCon2.
                        mAct.showListAlert(null, m_arrLocation, new BaseActivity.OnItemAlertClick()
                        {
                            @Override
                            public void onClick(int p)
                            {
                                viewHolder.tvCon1.setText(m_arrLocation[p]);

                                // f_search_condition2 is cleared because any previous city or
                                // country ids belong to the region just replaced. Redrawing then
                                // shows the new region with "こだわらない" beside it.
                                info.f_search_condition1 = (p == 0 ? "" : (p == 1 ? "1" : "2"));
                                info.f_search_condition2 = "";

                                // Calling getView with the existing row view re-binds that same
                                // view, because a non-null convertView skips inflation.
                                getView(position, finalConvertView, parent);
                            }
                        });
                    }
                    else if (info.f_search_type == 3)
                    { // job
                        moveSelectOther("job", info, position, finalConvertView, parent);
                    }
                    else if (info.f_search_type == 4)
                    { // height
                        moveSelectPicker("height", info, position, finalConvertView, parent);
                    }
                    else if (info.f_search_type == 5)
                    { // tobacco
                        moveSelectOther("smoke", info, position, finalConvertView, parent);
                    }
                    else if (info.f_search_type == 6)
                    { // salary
                        moveSelectPicker("salary", info, position, finalConvertView, parent);
                    }
                    else if (info.f_search_type == 7)
                    { // together
                        moveSelectOther("together", info, position, finalConvertView, parent);
                    }
                    else if (info.f_search_type == 8)
                    { // holiday
                        moveSelectOther("holiday", info, position, finalConvertView, parent);
                    }
                    else if (info.f_search_type == 10)
                    { // sorting
                        mAct.showListAlert(null, m_arrSorting, new BaseActivity.OnItemAlertClick()
                        {
                            @Override
                            public void onClick(int p)
                            {
                                // Unlike the other editors, this callback only updates the text
                                // and stores the index; it does not re-run getView.
                                viewHolder.tvCon1.setText(m_arrSorting[p]);

                                info.f_search_condition1 = (p == 0 ? "" : p + "");
                            }
                        });
                    }
                }
            });
            viewHolder.tvCon2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (info.f_search_type == 1)
                    { // age
                        moveSelectPicker("age", info, position, finalConvertView, parent);
                    }
                    else if (info.f_search_type == 2)
                    { // location
                        // A stored "1" (Japan) opens the city list. Any other value, including ""
                        // for no preference, opens the country list.
                        if (info.f_search_condition1.equals("1"))
                        { // city
                            moveSelectOther("city", info, position, finalConvertView, parent);
                        }
                        else
                        { // country
                            moveSelectOther("country", info, position, finalConvertView, parent);
                        }
                    }
                    else if (info.f_search_type == 4)
                    { // height
                        moveSelectPicker("height", info, position, finalConvertView, parent);
                    }
                    else if (info.f_search_type == 6)
                    { // salary
                        moveSelectPicker("salary", info, position, finalConvertView, parent);
                    }
                }
            });

            // Four display cases follow, chosen by which of the two conditions is empty. For range
            // types, condition1 is the lower bound and condition2 is the upper bound.
            if (info.f_search_condition1.isEmpty() && info.f_search_condition2.isEmpty())
            {
                viewHolder.tvCon1.setVisibility(View.VISIBLE);
                viewHolder.tvCon2.setVisibility(View.GONE);
                viewHolder.tvCon1.setText("こだわらない");

                if (info.f_search_type == 10)
                { // sorting
                    // Sorting has no empty "no preference" label, so the first sort label, which
                    // is the one stored as "", is shown instead.
                    viewHolder.tvCon1.setText("おすすめ順");
                }
            }
            else if (!info.f_search_condition1.isEmpty() && info.f_search_condition2.isEmpty())
            {
                String str = "";

                viewHolder.tvCon1.setVisibility(View.VISIBLE);

                if (info.f_search_type == 1)
                { // age
                    viewHolder.tvCon2.setVisibility(View.GONE);
                    // Only a lower bound is set. For example, "25" shows as "25歳 以上".
                    viewHolder.tvCon1.setText(info.f_search_condition1 + "歳 以上");
                }
                else if (info.f_search_type == 2)
                { // location
                    // With only a region chosen, the second field stays visible so the user can
                    // still pick cities or countries.
                    viewHolder.tvCon2.setVisibility(View.VISIBLE);

                    if (info.f_search_condition1.equals("1"))
                    {
                        viewHolder.tvCon1.setText("日本");
                    }
                    else
                    {
                        viewHolder.tvCon1.setText("海外");
                    }
                    viewHolder.tvCon2.setText("こだわらない");
                }
                else if (info.f_search_type == 3)
                { // job
                    viewHolder.tvCon2.setVisibility(View.GONE);

                    // Each comma-separated id is used directly as an index into the activity's job
                    // list. For example, "2,5" yields the names at indices 2 and 5 joined as
                    // "A,B,", and the trailing comma is then cut off.
                    String[] arrs = info.f_search_condition1.split(",");
                    for (int i = 0; i < arrs.length; i++)
                    {
                        str += mAct.m_arrJob.get(Integer.parseInt(arrs[i])).f_job_name + ",";
                    }
                    viewHolder.tvCon1.setText(str.substring(0, str.length() - 1));
                }
                else if (info.f_search_type == 4)
                { // height
                    viewHolder.tvCon2.setVisibility(View.GONE);
                    viewHolder.tvCon1.setText(info.f_search_condition1 + "cm 以上");
                }
                else if (info.f_search_type == 5)
                { // tobacco
                    viewHolder.tvCon2.setVisibility(View.GONE);

                    String[] arrs = info.f_search_condition1.split(",");
                    for (int i = 0; i < arrs.length; i++)
                    {
                        str += mAct.m_arrSmoke.get(Integer.parseInt(arrs[i])).f_smoke_name + ",";
                    }
                    viewHolder.tvCon1.setText(str.substring(0, str.length() - 1));
                }
                else if (info.f_search_type == 6)
                { // salary
                    viewHolder.tvCon2.setVisibility(View.GONE);
                    // Salary values are 1-based indices into m_arrSalary, so a stored "1" shows
                    // the first salary label.
                    viewHolder.tvCon1.setText(mAct.m_arrSalary[Integer.parseInt(info.f_search_condition1) - 1] + " 以上");
                }
                else if (info.f_search_type == 7)
                { // together
                    viewHolder.tvCon2.setVisibility(View.GONE);

                    String[] arrs = info.f_search_condition1.split(",");
                    for (int i = 0; i < arrs.length; i++)
                    {
                        str += mAct.m_arrTogether.get(Integer.parseInt(arrs[i])).f_together_name + ",";
                    }
                    viewHolder.tvCon1.setText(str.substring(0, str.length() - 1));
                }
                else if (info.f_search_type == 8)
                { // holiday
                    viewHolder.tvCon2.setVisibility(View.GONE);

                    String[] arrs = info.f_search_condition1.split(",");
                    for (int i = 0; i < arrs.length; i++)
                    {
                        str += mAct.m_arrHoliday.get(Integer.parseInt(arrs[i])).f_holiday_name + ",";
                    }
                    viewHolder.tvCon1.setText(str.substring(0, str.length() - 1));
                }
                else if (info.f_search_type == 10)
                { // sorting
                    viewHolder.tvCon2.setVisibility(View.GONE);
                    // The stored sort code is the label index, matching what the sorting list
                    // alert writes.
                    viewHolder.tvCon1.setText(m_arrSorting[Integer.parseInt(info.f_search_condition1)]);
                }
            }
            else if (info.f_search_condition1.isEmpty() && !info.f_search_condition2.isEmpty())
            {
                // Only an upper bound is set, so only tvCon2 is shown. For example, an age of "30"
                // displays as "30歳 以下".
                viewHolder.tvCon1.setVisibility(View.GONE);
                viewHolder.tvCon2.setVisibility(View.VISIBLE);

                if (info.f_search_type == 1)
                { // age
                    viewHolder.tvCon2.setText(info.f_search_condition2 + "歳 以下");
                }
                else if (info.f_search_type == 4)
                { // height
                    viewHolder.tvCon2.setText(info.f_search_condition2 + "cm 以下");
                }
                else if (info.f_search_type == 6)
                { // salary
                    viewHolder.tvCon2.setText(mAct.m_arrSalary[Integer.parseInt(info.f_search_condition2) - 1] + " 以下");
                }
            }
            else if (!info.f_search_condition1.isEmpty() && !info.f_search_condition2.isEmpty())
            {
                String temp = "";

                viewHolder.tvCon1.setVisibility(View.VISIBLE);

                if (info.f_search_type == 1)
                { // age
                    viewHolder.tvCon2.setVisibility(View.GONE);
                    // When both bounds are set they are merged into one range in tvCon1, for
                    // example "20歳~30歳", and tvCon2 is hidden.
                    viewHolder.tvCon1.setText(info.f_search_condition1 + "歳~" + info.f_search_condition2 + "歳");
                }
                else if (info.f_search_type == 2)
                { // location
                    viewHolder.tvCon2.setVisibility(View.VISIBLE);

                    if (info.f_search_condition1.equals("1"))
                    { // city
                        viewHolder.tvCon1.setText("日本");

                        // City ids index m_arrCity directly, while country ids are shifted by one
                        // below (id 1 gives index 0).
                        String[] arrs = info.f_search_condition2.split(",");
                        for (int i = 0; i < arrs.length; i++)
                        {
                            temp += mAct.m_arrCity.get(Integer.parseInt(arrs[i])).f_city_name + ",";
                        }
                        viewHolder.tvCon2.setText(temp.substring(0, temp.length() - 1));
                    }
                    else
                    { // country
                        viewHolder.tvCon1.setText("海外");

                        String[] arrs = info.f_search_condition2.split(",");
                        for (int i = 0; i < arrs.length; i++)
                        {
                            temp += mAct.m_arrCountry.get(Integer.parseInt(arrs[i]) - 1).f_country_name + ",";
                        }
                        viewHolder.tvCon2.setText(temp.substring(0, temp.length() - 1));
                    }
                }
                else if (info.f_search_type == 4)
                { // height
                    viewHolder.tvCon2.setVisibility(View.GONE);
                    viewHolder.tvCon1.setText(info.f_search_condition1 + "cm~" + info.f_search_condition2 + "cm");
                }
                else if (info.f_search_type == 6)
                { // salary
                    viewHolder.tvCon2.setVisibility(View.GONE);
                    // Both salary bounds are mapped through m_arrSalary with the same 1-based
                    // offset used in the single-bound cases.
                    viewHolder.tvCon1.setText(mAct.m_arrSalary[Integer.parseInt(info.f_search_condition1) - 1] + "~" + mAct.m_arrSalary[Integer.parseInt(info.f_search_condition2) - 1]);
                }
            }
        }

        return finalConvertView;
    }

    /**
     * Opens the two-value picker for age, height or salary. It converts stored values into picker
     * indices, where index 0 means no bound, and converts the picked indices back when the dialog
     * reports them.
     */
    private void moveSelectPicker(String type, SearchConditionModel info, int position, View finalConvertView, ViewGroup parent)
    {
        int startIdx = 0, endIdx = 0;

        if (type.equals("age"))
        {
            // Age values are offset by 17, so a stored age of 25 opens at index 8 and an empty
            // value opens at 0.
            startIdx = (info.f_search_condition1.isEmpty() ? 0 : Integer.parseInt(info.f_search_condition1) - 17);
            endIdx = (info.f_search_condition2.isEmpty() ? 0 : Integer.parseInt(info.f_search_condition2) - 17);
        }
        else if (type.equals("height"))
        {
            // Height uses an offset of 134, so 160 cm opens at index 26.
            startIdx = (info.f_search_condition1.isEmpty() ? 0 : Integer.parseInt(info.f_search_condition1) - 134);
            endIdx = (info.f_search_condition2.isEmpty() ? 0 : Integer.parseInt(info.f_search_condition2) - 134);
        }
        else if (type.equals("salary"))
        {
            // Salary is already stored as an index, so no offset is applied.
            startIdx = (info.f_search_condition1.isEmpty() ? 0 : Integer.parseInt(info.f_search_condition1));
            endIdx = (info.f_search_condition2.isEmpty() ? 0 : Integer.parseInt(info.f_search_condition2));
        }

        SearchPickerDialog dlg = new SearchPickerDialog(mAct, type, startIdx, endIdx, new SearchPickerDialog.OnSearchPicker()
        {
            @Override
            public void selectPicker(int n1, int n2)
            {
                if (info.f_search_type == 1)
                { // age
                    // If both bounds are set but reversed they are swapped, so condition1 is
                    // always the lower bound. For example, n1 = 13 and n2 = 3 become 3 and 13.
                    if (n1 != 0 && n2 != 0 && n2 < n1)
                    {
                        int temp = n1;
                        n1 = n2;
                        n2 = temp;
                    }

                    // Continuing the example, indices 3 and 13 store ages "20" and "30". An index
                    // of 0 stores "" for no bound.
                    info.f_search_condition1 = (n1 > 0 ? 17 + n1 + "" : "");
                    info.f_search_condition2 = (n2 > 0 ? 17 + n2 + "" : "");
                }
                else if (info.f_search_type == 4)
                { // height
                    if (n1 != 0 && n2 != 0 && n2 < n1)
                    {
                        int temp = n1;
                        n1 = n2;
                        n2 = temp;
                    }

                    info.f_search_condition1 = (n1 > 0 ? 134 + n1 + "" : "");
                    info.f_search_condition2 = (n2 > 0 ? 134 + n2 + "" : "");
                }
                else if (info.f_search_type == 6)
                { // salary
                    if (n1 != 0 && n2 != 0 && n2 < n1)
                    {
                        int temp = n1;
                        n1 = n2;
                        n2 = temp;
                    }

                    info.f_search_condition1 = (n1 > 0 ? n1 + "" : "");
                    info.f_search_condition2 = (n2 > 0 ? n2 + "" : "");
                }

                // Redraws the row so the new range text appears without rebuilding the list.
                getView(position, finalConvertView, parent);
            }
        });
        dlg.show();
    }

    /**
     * Opens the multi-select dialog for job, smoke, together, holiday, city or country. The
     * dialog's result is a comma-separated id string that replaces one of the row's conditions.
     */
    private void moveSelectOther(String type, SearchConditionModel info, int position, View finalConvertView, ViewGroup parent)
    {
        String prevValue = "";

        // Types other than city and country keep their selection in condition1. City and country
        // keep it in condition2, because condition1 holds the region.
        if (type.equals("job") || type.equals("smoke") || type.equals("together") || type.equals("holiday"))
        {
            prevValue = info.f_search_condition1;
        }
        else if (type.equals("city") || type.equals("country"))
        {
            prevValue = info.f_search_condition2;
        }

        // Every lookup list is passed in, and the type string tells the dialog which one to show.
        SearchOtherDialog dlg = new SearchOtherDialog(mAct, type, prevValue, mAct.m_arrJob, mAct.m_arrSmoke, mAct.m_arrTogether, mAct.m_arrHoliday, mAct.m_arrCity, mAct.m_arrCountry, null, null, new SearchOtherDialog.OnSearchOther()
        {
            @Override
            public void selectOther(String id)
            {
                // Only the location row (type 2) reaches this dialog for city or country, so its
                // result goes to condition2 and leaves the region code intact.
                if (info.f_search_type != 2)
                {
                    info.f_search_condition1 = id;
                }
                else
                {
                    info.f_search_condition2 = id;
                }

                getView(position, finalConvertView, parent);
            }
        });
        dlg.show();
    }

    /**
     * Holder for View items
     */
    private class Holder
    {
        /**
         * These are cached child views of one row, filled once at inflation and reused on every
         * re-bind.
         */
        LinearLayout llyTop;
        TextView tvTop;
        TextView tvTitle;
        TextView tvCon1;
        TextView tvCon2;
        Switch swRegIn3;
    }
}
