/*
 * Dialog with two NumberPickers that share one label list and pick a lower and an upper bound. The
 * type chooses the labels: fixed age and height ranges, or, for any other type, the salary labels
 * read from the host activity, which must then be a SearchConditionActivity. On set it dismisses
 * and reports both picker indexes, not years or centimetres; cancel only dismisses.
 */
package co.jp.bratedex.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.main.search.SearchConditionActivity;

/**
 * Lower and upper bound pickers for "age", "height" or "salary". Index 0 is "指定なし" (no limit);
 * index i means 17+i years, 134+i cm, or salary code i (m_arrSalary[i-1] of the search screen).
 */
public class SearchPickerDialog extends Dialog {
    Context mContext;
    OnSearchPicker mCallback;
    String m_type;
    /**
     * Starting picker indexes in the same 0-based scheme, where 0 is the no-limit entry.
     */
    int m_startIdx, m_endIdx;
    NumberPicker npMin, npMax;

    public SearchPickerDialog(Context context, String type, int startIdx, int endIdx, OnSearchPicker callback) {
        super(context);
        mContext = context;
        m_type = type;
        m_startIdx = startIdx;
        m_endIdx = endIdx;
        mCallback = callback;
    }

    public interface OnSearchPicker {
        public void selectPicker(int n1, int n2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh LayoutParams replaces the window's attributes, adding a dim of 0.8 behind the
        // dialog.
        WindowManager.LayoutParams layout = new WindowManager.LayoutParams();
        layout.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layout.dimAmount = 0.8f;
        getWindow().setAttributes(layout);
        setContentView(R.layout.dialog_search_picker);

        TextView tvTitle = findViewById(R.id.tv_title);
        npMin = findViewById(R.id.np_min);
        npMax = findViewById(R.id.np_max);

        String[] values;
        if (m_type.equals("age")) {
            tvTitle.setText("年齢");
            // 64 entries: index 1 is 18歳 (17 + 1) and index 63 is 80歳.
            values = new String[64];
            for (int i = 1; i < values.length; i++) values[i] = (17 + i) + "歳";
        } else if (m_type.equals("height")) {
            tvTitle.setText("身長");
            // 67 entries: index 1 is 135cm and index 66 is 200cm.
            values = new String[67];
            for (int i = 1; i < values.length; i++) values[i] = (134 + i) + "cm";
        } else {
            tvTitle.setText("年俸");
            // The cast requires the dialog to be opened from the search condition screen; salary
            // index i shows that screen's m_arrSalary[i - 1].
            String[] salary = ((SearchConditionActivity) mContext).m_arrSalary;
            values = new String[salary.length + 1];
            for (int i = 1; i < values.length; i++) values[i] = salary[i - 1];
        }
        // Set after the loops, which all start at 1, so the no-limit label is always at index 0.
        values[0] = "指定なし";

        initPicker(npMin, values, m_startIdx);
        initPicker(npMax, values, m_endIdx);

        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        findViewById(R.id.tv_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

                // Dismisses first, then reports both raw indexes; no ordering between the lower
                // and upper bound is enforced here.
                mCallback.selectPicker(npMin.getValue(), npMax.getValue());
            }
        });
    }

    private void initPicker(NumberPicker picker, String[] values, int index) {
        // The range is set before the labels so that index 0 to values.length - 1 each show one
        // label.
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        // Without wrapping, scrolling stops at the ends instead of jumping from the no-limit entry
        // to the last value.
        picker.setWrapSelectorWheel(false);
        // Keeps the picker's inner text field from taking focus, so no keyboard appears and values
        // can only be scrolled.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setValue(index);
    }
}
