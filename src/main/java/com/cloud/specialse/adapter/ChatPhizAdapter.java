/*
 * Shows a list of drawable resource IDs, one ImageView per item, reusing row views and caching the
 * ImageView in a ViewCache tag. The caller's list is kept by reference, so changes to it appear
 * once the adapter is notified.
 */
package com.cloud.specialse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quatabex.expert.R;

import java.util.ArrayList;

import leaf.mo.utils.ERR;

public class ChatPhizAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<Integer> data;

    public ChatPhizAdapter(Context context, ArrayList<Integer> data) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = data;

    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the drawable resource ID boxed as an Integer.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewCache viewCache;
        if (convertView == null) {
            viewCache = new ViewCache();
            convertView = inflater.inflate(R.layout.item_chat_phiz_iv, null);
            viewCache.iv = (ImageView) convertView.findViewById(R.id.iv_item_chat_phiz);
            convertView.setTag(viewCache);
        } else {
            viewCache = (ViewCache) convertView.getTag();
        }
        // Any exception while setting the image, including unboxing a null entry, is logged
        // through ERR and the row is still returned.
        try {
            viewCache.iv.setImageResource(data.get(position));
        } catch (Exception e) {
            ERR.printStackTrace(e);
        }
        return convertView;
    }

    /**
     * Caches the row's ImageView so a reused view skips findViewById.
     */
    private class ViewCache {
        ImageView iv;
    }
}
