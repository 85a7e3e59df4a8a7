/*
 * Shows one morning check record as a list of labelled rows. Each row's label comes from namelist
 * at the same position, and its value comes from the single MorningCheckInfo held by the adapter.
 * getView reuses recycled rows through a Holder and then picks what to show by row index: rows 0
 * and 1 show reformatted times, row 2 shows getTw as text, rows 3 and 4 show one of two red
 * labels, and rows 5 to 12 show a good or wrong image. addData swaps in a new record and asks the
 * list to redraw. The row count follows namelist, so indexes past 12 show only a label.
 */
package com.ralvivel.widget.grouplistview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivel.R;
import com.ralvivel.server.bean.MorningCheckInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MymorningCheckDetailAdapter extends BaseAdapter {
	/**
	 * Record whose fields fill the value side of each row. It is replaced by the constructor and
	 * by addData, and when it is null getView sets only the label.
	 */
	private MorningCheckInfo checkInfo = new MorningCheckInfo();
	private Context context;
	/**
	 * Row labels. Its size is the row count, so it decides which of the index cases in getView are
	 * ever reached.
	 */
	private ArrayList<String> namelist = new ArrayList<String>();

	public MymorningCheckDetailAdapter(Context context, MorningCheckInfo checkInfo,
			ArrayList<String> namelist) {
		this.context = context;
		this.checkInfo = checkInfo;
		this.namelist = namelist;
	}

	@Override
	public int getCount() {
		return namelist.size();
	}

	@Override
	public Object getItem(int position) {
		return namelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// The cast throws ClassCastException if the adapter was built with a Context that is not
		// an Activity.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		// A new row is inflated and its four views are looked up once, then cached as the tag so
		// that recycled rows skip findViewById.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.mymorningcheck_detail_item,
					null);
			holder.tvf = (TextView) convertView.findViewById(R.id.detail_tvf);
			holder.tvs = (TextView) convertView.findViewById(R.id.detail_tvs);
			holder.iv = (ImageView) convertView.findViewById(R.id.detail_iv);
			holder.ll = (LinearLayout) convertView.findViewById(R.id.detail_ll);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (checkInfo != null) {
			// A getChuqin value of 0 only clears the value text and leaves images and visibility
			// as they were. Any other value fills the row by its index.
			if (checkInfo.getChuqin() == 0) {
				holder.tvs.setText("");
			} else {
				// Both value views start hidden, so an index with no case below (13 and up) keeps
				// only its label while the value area still takes up space.
				holder.tvs.setVisibility(View.INVISIBLE);
				holder.ll.setVisibility(View.INVISIBLE);
				System.out.println(position);

				switch (position) {
				// Rows 0 and 1 show times passed through formatDate. A null time, or one that
				// fails to parse, shows empty text.
				case 0:
					holder.tvs.setVisibility(View.VISIBLE);
					holder.ll.setVisibility(View.GONE);
					if (checkInfo.getIntime() != null) {
						holder.tvs.setText(formatDate(checkInfo.getIntime()));
					} else {
						holder.tvs.setText("");
					}
					break;
				case 1:
					holder.tvs.setVisibility(View.VISIBLE);
					holder.ll.setVisibility(View.GONE);
					if (checkInfo.getOuttime() != null) {
						holder.tvs.setText(formatDate(checkInfo.getOuttime()));
					} else {
						holder.tvs.setText("");
					}
					break;
				case 2:
					holder.tvs.setVisibility(View.VISIBLE);
					holder.ll.setVisibility(View.GONE);

					// Row 2 shows getTw as it is, with no formatting.
					holder.tvs.setText(checkInfo.getTw());

					break;
				case 3:
					holder.tvs.setVisibility(View.VISIBLE);
					holder.ll.setVisibility(View.GONE);
					// Rows 3 and 4 each choose one of two red labels, depending on whether their
					// flag is 0.
					if (checkInfo.getJzdh() == 0) {
						holder.tvs.setTextColor(Color.RED);
						holder.tvs.setText("带回");
					} else {
						holder.tvs.setTextColor(Color.RED);
						holder.tvs.setText("没带回");
					}
					break;
				case 4:
					holder.tvs.setVisibility(View.VISIBLE);
					holder.ll.setVisibility(View.GONE);
					if (checkInfo.getFytx() == 0) {
						holder.tvs.setTextColor(Color.RED);
						holder.tvs.setText("无");
					} else {
						holder.tvs.setTextColor(Color.RED);
						holder.tvs.setText("有");
					}
					break;
				case 5:
					// Rows 5 to 12 each map one flag to an image: 0 gives the good drawable and
					// any other value gives the wrong one. The text view is removed from the
					// layout and the image layout is shown.
					holder.tvs.setVisibility(View.GONE);
					holder.ll.setVisibility(View.VISIBLE);
					if (checkInfo.getKs() == 0) {
						holder.iv.setBackgroundResource(R.drawable.good);
					} else {
						holder.iv.setBackgroundResource(R.drawable.wrong);
					}
					break;
				case 6:
					holder.tvs.setVisibility(View.GONE);
					holder.ll.setVisibility(View.VISIBLE);
					if (checkInfo.getHlfy() == 0) {
						holder.iv.setBackgroundResource(R.drawable.good);
					} else {
						holder.iv.setBackgroundResource(R.drawable.wrong);
					}
					break;
				case 7:
					holder.tvs.setVisibility(View.GONE);
					holder.ll.setVisibility(View.VISIBLE);
					if (checkInfo.getLbt() == 0) {
						holder.iv.setBackgroundResource(R.drawable.good);
					} else {
						holder.iv.setBackgroundResource(R.drawable.wrong);
					}
					break;
				case 8:
					holder.tvs.setVisibility(View.GONE);
					holder.ll.setVisibility(View.VISIBLE);
					if (checkInfo.getPz() == 0) {
						holder.iv.setBackgroundResource(R.drawable.good);
					} else {
						holder.iv.setBackgroundResource(R.drawable.wrong);
					}
					break;
				case 9:
					holder.tvs.setVisibility(View.GONE);
					holder.ll.setVisibility(View.VISIBLE);
					if (checkInfo.getFx() == 0) {
						holder.iv.setBackgroundResource(R.drawable.good);
					} else {
						holder.iv.setBackgroundResource(R.drawable.wrong);
					}
					break;
				case 10:
					holder.tvs.setVisibility(View.GONE);
					holder.ll.setVisibility(View.VISIBLE);
					if (checkInfo.getHyb() == 0) {
						holder.iv.setBackgroundResource(R.drawable.good);
					} else {
						holder.iv.setBackgroundResource(R.drawable.wrong);
					}
					break;
				case 11:
					holder.tvs.setVisibility(View.GONE);
					holder.ll.setVisibility(View.VISIBLE);
					if (checkInfo.getJzj() == 0) {
						holder.iv.setBackgroundResource(R.drawable.good);
					} else {
						holder.iv.setBackgroundResource(R.drawable.wrong);
					}
					break;
				case 12:
					holder.tvs.setVisibility(View.GONE);
					holder.ll.setVisibility(View.VISIBLE);
					if (checkInfo.getZdgc() == 0) {
						holder.iv.setBackgroundResource(R.drawable.good);
					} else {
						holder.iv.setBackgroundResource(R.drawable.wrong);
					}
					break;
				}
			}
		}
		// The label is set on every row after the value, whatever the record holds.
		holder.tvf.setText(namelist.get(position));

		return convertView;
	}

	/**
	 * Replaces the record rather than adding to it. notifyDataSetChanged makes the list call
	 * getView again for the visible rows.
	 */
	public void addData(MorningCheckInfo mc) {
		this.checkInfo = mc;
		this.notifyDataSetChanged();
	}

	/**
	 * Per-row view cache stored as the row's tag. tvf takes the label, tvs the text value, iv the
	 * image, and ll is shown for the image rows and hidden for the others.
	 */
	class Holder {
		public TextView tvf;
		public TextView tvs;
		public ImageView iv;
		public LinearLayout ll;
	}

	/**
	 * Parses the string with the slash pattern and formats the result with the dash pattern, so
	 * the year, month, day and time come out separated by dashes instead of slashes.
	 */
	public static String formatDate(String date) {
		String date2str = "";
		try {
			final String DEFAULT_FORMAT = "yyyy/MM/dd HH:mm:ss";
			SimpleDateFormat f = new SimpleDateFormat(DEFAULT_FORMAT);
			// Callers check for null first, because parse throws NullPointerException on null and
			// only ParseException is caught here.
			Date sDate = f.parse(date);
			final String format = "yyyy-MM-dd HH:mm:ss";
			SimpleDateFormat ff = new SimpleDateFormat(format);
			date2str = ff.format(sDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date2str;
	}
}
