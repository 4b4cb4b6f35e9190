/*
 * Fills item_notice rows with each MainNoticeModel's title and date, reusing inflated rows through
 * a Holder kept as the view tag.
 */
package co.jp.bratedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.jp.bratedex.R;
import co.jp.bratedex.model.MainNoticeModel;

import java.util.ArrayList;

public class NoticeAdapter extends ArrayAdapter<MainNoticeModel> {

	private Context mContext;

	private LayoutInflater mInflater;

	public NoticeAdapter(Context context, ArrayList<MainNoticeModel> objects) {
		super(context, R.layout.item_notice, objects);
		mContext = context;
		mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		View view = convertView;
		// A row is inflated only when none can be reused; its two text views are looked up once
		// and cached in the holder.
		if (view == null) {
			view = mInflater.inflate(R.layout.item_notice, parent, false);
			holder = new Holder();
			holder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
			holder.tvDate = (TextView) view.findViewById(R.id.tv_date);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		MainNoticeModel model = getItem(position);
		holder.tvTitle.setText(model.f_title);
		// The date string goes to the view as received, without reformatting.
		holder.tvDate.setText(model.f_regdate);
		return view;
	}

	private class Holder {

		TextView tvTitle;

		TextView tvDate;
	}
}
