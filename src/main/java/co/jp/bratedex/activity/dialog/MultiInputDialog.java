/*
 * Edits a comma-separated value of up to three text entries, one row per entry. onCreate splits
 * the starting value to decide which rows show. The close icons remove a row while shifting later
 * text up, and the add button reveals the first hidden row; add is hidden only while all three
 * rows show. Set joins the non-blank text of the visible rows with commas and passes it to
 * OnMultiInput.
 */
package co.jp.bratedex.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import co.jp.bratedex.R;

public class MultiInputDialog extends Dialog {
    Context mContext;
    OnMultiInput mCallback;
    LinearLayout lly1, lly2, lly3;
    EditText edt1, edt2, edt3;
    String m_selectedVal;

    /**
     * selectedVal must be non-null, since onCreate splits it.
     */
    public MultiInputDialog(Context context, String selectedVal, OnMultiInput callback) {
        super(context);
        mContext = context;
        m_selectedVal = selectedVal;
        mCallback = callback;
    }

    public interface OnMultiInput {
        public void onInput(String value);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh LayoutParams replaces the window attributes so the screen behind is dimmed to
        // 0.8.
        WindowManager.LayoutParams layout = new WindowManager.LayoutParams();
        layout.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layout.dimAmount = 0.8f;
        getWindow().setAttributes(layout);
        setContentView(R.layout.dialog_multi_input);

        lly1 = findViewById(R.id.lly_input1);
        lly2 = findViewById(R.id.lly_input2);
        lly3 = findViewById(R.id.lly_input3);

        edt1 = findViewById(R.id.edt_input1);
        edt2 = findViewById(R.id.edt_input2);
        edt3 = findViewById(R.id.edt_input3);

        // An empty string still splits into one empty entry, so a single blank row is shown. More
        // than three entries stay together in the third row, so none is lost.
        String[] texts = m_selectedVal.split(",", 3);
        if (texts.length == 0) {
            lly1.setVisibility(View.GONE);
            lly2.setVisibility(View.GONE);
            lly3.setVisibility(View.GONE);
        } else if (texts.length == 1) {
            lly2.setVisibility(View.GONE);
            lly3.setVisibility(View.GONE);
            edt1.setText(texts[0]);
        } else if (texts.length == 2) {
            lly3.setVisibility(View.GONE);
            edt1.setText(texts[0]);
            edt2.setText(texts[1]);
        } else if (texts.length == 3) {
            findViewById(R.id.tv_add).setVisibility(View.GONE);
            edt1.setText(texts[0]);
            edt2.setText(texts[1]);
            edt3.setText(texts[2]);
        }

        // Removing row 1 keeps the visible rows packed from the top: the last visible row is
        // hidden and the later texts move up one row, so rows a, b, c become b, c. With only row 1
        // left, that row itself is hidden.
        findViewById(R.id.iv_close1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lly3.getVisibility() == View.VISIBLE) {
                    lly3.setVisibility(View.GONE);
                    edt1.setText(edt2.getText().toString());
                    edt2.setText(edt3.getText().toString());
                } else if (lly2.getVisibility() == View.VISIBLE) {
                    lly2.setVisibility(View.GONE);
                    edt1.setText(edt2.getText().toString());
                } else {
                    lly1.setVisibility(View.GONE);
                }
                // Any removal frees a slot, so add is shown again.
                findViewById(R.id.tv_add).setVisibility(View.VISIBLE);
            }
        });

        // Removing row 2 copies row 3's text into row 2 and hides row 3 when row 3 is showing;
        // otherwise row 2 is hidden.
        findViewById(R.id.iv_close2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lly3.getVisibility() == View.VISIBLE) {
                    lly3.setVisibility(View.GONE);
                    edt2.setText(edt3.getText().toString());
                } else {
                    lly2.setVisibility(View.GONE);
                }
                findViewById(R.id.tv_add).setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.iv_close3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lly3.setVisibility(View.GONE);
                findViewById(R.id.tv_add).setVisibility(View.VISIBLE);
            }
        });

        // Each click reveals the next hidden row in the order 1, 2, 3 with blank text. Only
        // revealing the third row also hides add.
        findViewById(R.id.tv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lly1.getVisibility() == View.GONE) {
                    lly1.setVisibility(View.VISIBLE);
                    edt1.setText("");
                    return;
                }

                if (lly2.getVisibility() == View.GONE) {
                    lly2.setVisibility(View.VISIBLE);
                    edt2.setText("");
                    return;
                }

                if (lly3.getVisibility() == View.GONE) {
                    lly3.setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_add).setVisibility(View.GONE);
                    edt3.setText("");
                }
            }
        });

        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The dialog is dismissed first, then m_selectedVal is rebuilt from scratch. Blank rows
        // are skipped, so no empty items appear: rows a, blank, c give "a,c", and all blank rows
        // give "".
        findViewById(R.id.tv_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

                m_selectedVal = "";

                if (lly1.getVisibility() == View.VISIBLE && !edt1.getText().toString().isEmpty()) {
                    m_selectedVal = edt1.getText().toString();
                }

                if (lly2.getVisibility() == View.VISIBLE && !edt2.getText().toString().isEmpty()) {
                    if (m_selectedVal.isEmpty()) {
                        m_selectedVal = edt2.getText().toString();
                    } else {
                        m_selectedVal +=  "," + edt2.getText().toString();
                    }
                }

                if (lly3.getVisibility() == View.VISIBLE && !edt3.getText().toString().isEmpty()) {
                    if (m_selectedVal.isEmpty()) {
                        m_selectedVal = edt3.getText().toString();
                    } else {
                        m_selectedVal +=  "," + edt3.getText().toString();
                    }
                }

                mCallback.onInput(m_selectedVal);
            }
        });
    }
}
