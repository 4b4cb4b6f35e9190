/*
 * A translucent full-screen dialog that lists strings in a single ListView through
 * SelectRadioAdapter. On Set it passes current_index to the OnSelectRadio listener; Cancel just
 * closes. The index starts at the value given to the constructor, and because the field is public,
 * code holding the dialog can change it before Set.
 */
package co.jp.bratedex.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import co.jp.bratedex.R;
import co.jp.bratedex.adapter.SelectRadioAdapter;

import java.util.ArrayList;

public class SelectRadioDialog extends Dialog {
    ListView lsvList;

    SelectRadioAdapter m_adapter;

    Context mContext;
    public interface OnSelectRadio {
        public void select(int index);
    }

    OnSelectRadio mCallback;

    ArrayList<String> m_arrList;

    /**
     * The value Set reports; it is not checked against the size of m_arrList.
     */
    public int current_index;

    public SelectRadioDialog(Context cxt, ArrayList<String> arr, int index, OnSelectRadio listener) {
        super(cxt, android.R.style.Theme_Translucent_NoTitleBar);

        mContext = cxt;
        m_arrList = arr;
        current_index = index;
        mCallback = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dims everything behind the dialog to 80%.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_select_radio);

        lsvList = (ListView) findViewById(R.id.lsvList);

        // The adapter is given this dialog as well as the list of strings.
        m_adapter = new SelectRadioAdapter(mContext, this, m_arrList);

        lsvList.setAdapter(m_adapter);

        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        findViewById(R.id.tv_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the listener runs, so the listener sees it already
                // dismissed; Cancel never calls the listener.
                dismiss();
                mCallback.select(current_index);
            }
        });
    }
}
