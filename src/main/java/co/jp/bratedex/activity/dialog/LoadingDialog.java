/*
 * Builds a title-less dialog with a transparent window background holding a RotateLoading spinner,
 * started in the constructor so the dialog only needs show().
 */
package co.jp.bratedex.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import co.jp.bratedex.R;

import com.victor.loading.rotate.RotateLoading;

public class LoadingDialog extends Dialog {
    private Context _context;

    public LoadingDialog(Context context) {
        super(context);
        _context = context;
        // The no-title feature has to be requested before setContentView adds the content.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dlg_loading);

        RotateLoading loading = findViewById(R.id.rotateloading);
        loading.start();
    }
}
