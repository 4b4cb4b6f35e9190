/*
 * Shared base for the app's screens. onCreate sets up the preference helper and, only if not yet
 * done, the process-wide image loader from the application context, so subclasses must call
 * super.onCreate before using either. One lazily built, non-cancellable loading dialog per
 * activity is shown and hidden through showProgress and hideProgress, and onDestroy hides it
 * before teardown. The dialog helpers wrap AlertDialog buttons and list items and forward taps to
 * the caller's listeners, while moveToWebView hands a title and url to the web page screen as
 * extras.
 */
package co.jp.bratedex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import co.jp.bratedex.activity.common.WebViewActivity;
import co.jp.bratedex.activity.dialog.LoadingDialog;
import co.jp.bratedex.common.PrefHelper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Base of every screen: shared preferences and image loader set-up, the loading spinner, the
 * web page screen and the common alert dialogs.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Shared ImageLoader singleton, public so subclasses can load images without fetching the
     * instance again.
     */
    public ImageLoader m_imageLoader = null;
    private LoadingDialog m_loadingDialog = null;

    /**
     * Receives the zero-based position of the tapped item in showListAlert.
     */
    public interface OnItemAlertClick {
        void onClick(int position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PrefHelper.init(getApplicationContext());

        m_imageLoader = ImageLoader.getInstance();
        // The loader instance is shared by every activity, so it is only configured the first time
        // any screen is created.
        if (!m_imageLoader.isInited()) {
            m_imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
    }

    @Override
    protected void onDestroy() {
        hideProgress();
        super.onDestroy();
    }

    public void showProgress(String message) {
        // Built on first use and reused for the rest of this activity's life; setCancelable(false)
        // keeps back presses from closing it.
        if (m_loadingDialog == null) {
            m_loadingDialog = new LoadingDialog(this);
            m_loadingDialog.setCancelable(false);
        }
        // Skips a second show while it is already up, and never shows on an activity that is
        // finishing, whose window is going away.
        if (!m_loadingDialog.isShowing() && !isFinishing()) {
            m_loadingDialog.show();
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden, so onDestroy can call
     * it unconditionally.
     */
    public void hideProgress() {
        if (m_loadingDialog != null && m_loadingDialog.isShowing()) {
            m_loadingDialog.dismiss();
        }
    }

    public void moveToWebView(String title, String url) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Either button closes the dialog; a null listener just closes it, and a non-null one is
     * called with a null View.
     */
    public void showConfirmDialog(String title, String message, String cancelText, String okText,
                                  final View.OnClickListener onCancel, final View.OnClickListener onOk) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onCancel != null)
                            onCancel.onClick(null);
                    }
                })
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onOk != null)
                            onOk.onClick(null);
                    }
                })
                .show();
    }

    public void showDialog(String title, String message, String buttonText, final View.OnClickListener onClick) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onClick != null)
                            onClick.onClick(null);
                    }
                })
                .show();
    }

    /**
     * The listener is called without a null check, so callers must pass one; which is the
     * zero-based index into items.
     */
    public void showListAlert(String title, CharSequence[] items, final OnItemAlertClick listener) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClick(which);
                    }
                })
                .show();
    }
}
