/*
 * Stateless helpers for the app's screens: they compute an age from a birthday string, check email
 * syntax, hide the soft keyboard, format and re-format dates, and size a ListView to fit all of
 * its rows. Each date helper builds its own SimpleDateFormat per call, so no formatter is shared
 * between calls.
 */
package co.jp.bratedex.common;

import android.app.Activity;
import android.content.Context;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Util {

    /**
     * Age in full years today for a "yyyy-MM-dd" birthday; 0 when it cannot be read.
     */
    public static int getAge(String birthday) {
        Date date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd").parse(birthday);
        } catch (ParseException e) {
            return 0;
        }
        Calendar birth = Calendar.getInstance();
        birth.setTime(date);
        Calendar today = Calendar.getInstance();
        // The year difference is reduced by one while this year's birthday is still ahead.
        // Example: born in April and checked in March, 34 years later, gives 34 - 1 = 33. On the
        // birthday itself the day test is false, so the result stays 34.
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)))
            age--;
        return age;
    }

    public static boolean isValideEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void hideKeyPad(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view still supplies a window token for the input
        // manager.
        if (view == null)
            view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static String convertDateStr(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String convertDateStr(long millis, String pattern) {
        return convertDateStr(new Date(millis), pattern);
    }

    /**
     * Re-formats a date string; returns it unchanged when it does not match fromPattern.
     */
    public static String convertDateStr(String src, String fromPattern, String toPattern) {
        try {
            return convertDateStr(new SimpleDateFormat(fromPattern).parse(src), toPattern);
        } catch (ParseException e) {
            return src;
        }
    }

    /**
     * Gives a ListView inside a ScrollView the full height of all its rows.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        // Without an adapter, the list keeps its current height.
        if (adapter == null)
            return;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // Each row is measured with no height limit, so it reports its natural height.
            item.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows. Three rows of 100 px with a 2 px divider give 300 + 2 ×
        // 2 = 304, and an empty adapter gives max(-1, 0) dividers and a height of 0.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }
}
