/*
 * Feeds a table of growth records to a list, one MyGrowth per row with index, date, height and
 * weight columns. The first row shows a blank index and its date as received. Each later row shows
 * its position as the index and a date passed through sf.
 */
package com.ralvivel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivel.R;
import com.ralvivel.server.bean.GrowthInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 成长记录中 表格数据结构适配器
 */
public class GrowthFragmentRecordAdapter extends BaseAdapter {
    private List<GrowthInfo.MyGrowth> mylist;
    private Context context;
    /**
     * One pattern does both parsing and formatting: a yyyy/MM/dd string comes back in the same
     * form, with a one-digit month or day gaining a leading zero.
     */
    private SimpleDateFormat sf;


    public GrowthFragmentRecordAdapter(Context context, List<GrowthInfo.MyGrowth> mylist) {
        this.context = context;
        this.mylist = mylist;
        sf = new SimpleDateFormat("yyyy/MM/dd");
    }

    @Override
    public int getCount() {
        return mylist.size();
    }

    @Override
    public Object getItem(int position) {
        return mylist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GrowthInfo.MyGrowth mdata = mylist.get(position);
        ViewHolder viewHolder;
        // Rows are inflated once and their views cached in a ViewHolder tag for reuse.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_growth_recordformitem, null);
            viewHolder.tvid = (TextView) convertView.findViewById(R.id.record_formidtv);
            viewHolder.tvdate = (TextView) convertView.findViewById(R.id.record_formdate);
            viewHolder.tvheight = (TextView) convertView.findViewById(R.id.record_formheight);
            viewHolder.tvweight = (TextView) convertView.findViewById(R.id.record_formweight);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Position 0 gets no number and no date reformatting, so numbering starts at 1 on the
        // second row: row i shows i.
        if (position == 0) {
            viewHolder.tvid.setText("");
            viewHolder.tvdate.setText(mdata.getIndate());
            viewHolder.tvheight.setText(mdata.getHeight());
            viewHolder.tvweight.setText(mdata.getWeight());
        } else {

            viewHolder.tvid.setText(position + "");
            String time = mdata.getIndate();
            Date d;
            try {
                d = sf.parse(time);
                time = sf.format(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            viewHolder.tvdate.setText(time);
            viewHolder.tvheight.setText(mdata.getHeight());
            viewHolder.tvweight.setText(mdata.getWeight());

        }

        return convertView;
    }

    public static class ViewHolder {
        public TextView tvid;
        public TextView tvdate;
        public TextView tvheight;
        public TextView tvweight;
    }

}
