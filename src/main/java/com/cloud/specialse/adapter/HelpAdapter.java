/*
 * Shows one row per HelpBean with its title and passes a tap on the row's layout to
 * HelpActivity.startActy with that row's position. The list given to the constructor or to setData
 * is kept by reference and read on every bind, so changes to it appear after the next refresh.
 */
package com.cloud.specialse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.specialse.activity.HelpActivity;
import com.cloud.specialse.bean.HelpBean;
import com.quatabex.expert.R;

import java.util.ArrayList;

public class HelpAdapter extends BaseAdapter {


    private ArrayList<HelpBean> data;
    private LayoutInflater inflater;

    private HelpActivity context;


    public HelpAdapter(HelpActivity context, ArrayList<HelpBean> list) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        data = list;
        this.context = context;
    }

    /**
     * Swaps in a new list and invalidates so every row is rebuilt; a null list gives zero rows.
     */
    public void setData(ArrayList<HelpBean> list) {
        this.data = list;
        this.notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return null != data ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; getView reads rows from data directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    /**
     * Row views looked up once at inflation and kept as the row's tag.
     */
    private class ViewCache {
        TextView title;
        RelativeLayout ll;


    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewCache cache;
        if (null == convertView) {
            cache = new ViewCache();
            convertView = inflater.inflate(R.layout.item_help, null);
            cache.title = (TextView) convertView.findViewById(R.id.help_title);
            cache.ll = (RelativeLayout) convertView.findViewById(R.id.ll);
            convertView.setTag(cache);
        } else {
            cache = (ViewCache) convertView.getTag();
        }
        cache.title.setText(data.get(position).getTitle());
        // A new listener is set on each bind, so a recycled row reports its current position
        // rather than the one it was inflated for.
        cache.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActy(position);
            }
        });


        return convertView;
    }
}
