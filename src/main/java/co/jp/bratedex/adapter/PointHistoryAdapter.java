/*
 * Fills item_point_history rows with each PointHistoryModel's entry. Each row shows the date
 * reformatted to a day-only form, the prior and changed point amounts, and a label for the entry
 * type. Rows are reused through a Holder kept as the view tag, so child lookups happen only when a
 * row is first inflated.
 */
package co.jp.bratedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.jp.bratedex.R;
import co.jp.bratedex.common.Util;
import co.jp.bratedex.model.PointHistoryModel;

import java.util.ArrayList;

public class PointHistoryAdapter extends ArrayAdapter<PointHistoryModel> {

	private Context mContext;

	private LayoutInflater mInflater;

	public PointHistoryAdapter(Context context, ArrayList<PointHistoryModel> objects) {
		super(context, R.layout.item_point_history, objects);
		mContext = context;
		mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		View view = convertView;
		// A row is inflated and its four text views cached only when no recycled row is passed in.
		if (view == null) {
			view = mInflater.inflate(R.layout.item_point_history, parent, false);
			holder = new Holder();
			holder.tvDate = (TextView) view.findViewById(R.id.tv_date);
			holder.tvType = (TextView) view.findViewById(R.id.tv_type);
			holder.tvPrev = (TextView) view.findViewById(R.id.tv_prev);
			holder.tvAmt = (TextView) view.findViewById(R.id.tv_amt);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		PointHistoryModel model = getItem(position);
		// Util.convertDateStr is given the input pattern with time and a slash-separated output
		// pattern, so the hours, minutes and seconds are dropped.
		holder.tvDate.setText(Util.convertDateStr(model.f_regdate, "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd"));
		// Joining with "" turns the number into text; setText with a plain int would be read as a
		// resource id.
		holder.tvPrev.setText("" + model.f_prev_point);
		holder.tvAmt.setText("" + model.f_point_amount);
		// Type codes 0 to 4 each map to a fixed label; any other code leaves the text view as it
		// was.
		if (model.f_type == 0) {
			holder.tvType.setText("会員登録");
		} else if (model.f_type == 1) {
			holder.tvType.setText("毎日ログイン");
		} else if (model.f_type == 2) {
			holder.tvType.setText("交換");
		} else if (model.f_type == 3) {
			holder.tvType.setText("購入");
		} else if (model.f_type == 4) {
			holder.tvType.setText("みてね!");
		}
		return view;
	}

	private class Holder {

		TextView tvDate;

		TextView tvType;

		TextView tvPrev;

		TextView tvAmt;
	}
}
