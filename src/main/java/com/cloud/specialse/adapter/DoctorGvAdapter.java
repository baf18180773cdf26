/*
 * Shows names as RadioButtons for a single choice: clicking one records it as the chosen doctor
 * and refreshes, so only the chosen row is highlighted. The choice is kept in map, keyed by
 * position as a string, and in doctor; setData clears both and getDoctor reads the choice.
 */
package com.cloud.specialse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.quatabex.expert.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DoctorGvAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    Context mContext;
    private boolean isChecked = false;
    ArrayList<String> data;
    /**
     * Holds at most one entry, the selected position as a string mapped to its name, because each
     * click clears the map before putting.
     */
    HashMap<String,String> map = new HashMap<String ,String> ();
    /**
     * Null until a row is clicked, and null again after setData.
     */
    String doctor;
    public void setCheck(boolean isChecked){
        this.isChecked = isChecked;
    }
    public String getDoctor(){
        return doctor;
    }
    /**
     * data starts null, so getCount is 0 until setData is called.
     */
    public DoctorGvAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
    }

    /**
     * Does not notify the view; the caller must refresh after replacing the data. The selection
     * belongs to the old list, so it is cleared.
     */
    public void setData(ArrayList<String> data){
        this.data = data;
        map.clear();
        doctor = null;
    }
    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is never used; each call inflates a new view, so a highlight can never carry
        // over from a reused row.
        final ViewCache viewCache ;
        viewCache = new ViewCache();
        View view = inflater.inflate(R.layout.item_confirm_doctor_gv, null);
        viewCache.txt = (RadioButton) view.findViewById(R.id.rb_species_type);
        final String temp = data.get(position);
        viewCache.txt.setText(temp);
        viewCache.txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear then put keeps one selection, and the refresh rebinds every row so the row
                // chosen before loses its colors.
                map.clear();
                doctor = temp;
                map.put(position+""  ,temp);
                notifyDataSetChanged();//发送数据修改信号
            }
        });
        // Example: a click on position 2 stores "2", so on refresh only row 2 gets the
        // spe_color_02 background and spe_color_04 text.
        if(map.containsKey(position+"")){
            viewCache.txt.setBackgroundColor(mContext.getResources().getColor(R.color.spe_color_02));
            viewCache.txt.setTextColor(mContext.getResources().getColor(R.color.spe_color_04));
        }
        return view ;
    }

    private class ViewCache {
        RadioButton txt;
    }
}
