/*
 * Supplies the wheel's rows: the data strings between one empty padding row above and one below.
 * The padding rows are sized so that at either end of the list, the first or last data row lines
 * up with the overlay's centre band. notifyHeight recomputes both row sizes and must run again
 * whenever the row height or count changes. Row views are reused through a ViewCache tag that
 * holds their TextView.
 */
package leaf.mo.extend.view.WheelView;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import leaf.mo.extend.R;

class WheelViewAdapter extends BaseAdapter {
    private Context mContext;

    private ArrayList<String> data = new ArrayList<>();
    private int selected = 0;
    private AbsListView.LayoutParams rowParams;
    private AbsListView.LayoutParams paddingRowParams;

    private int blackColor;
    private int lightGrayColor;


    public WheelViewAdapter(Context context, int viewHeight, int itemSum) {
        mContext = context;
        notifyHeight(viewHeight, itemSum);
        blackColor = context.getResources().getColor(R.color.black);
        lightGrayColor = context.getResources().getColor(R.color.lightGray);
    }

    public void notifyHeight(int viewHeight, int itemSum){
        rowParams =new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, viewHeight);
        // For an odd count the padding spans itemSum/2 rows, e.g. 5 rows of 40 px give 80 px, the
        // top of the centre slot; for an even count, 4 rows of 50 px give (4-1)*50/2 = 75 px,
        // again where the band begins.
        if(itemSum %2 == 0){
            paddingRowParams =new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (itemSum - 1)*viewHeight/2);
        }
        else{
            paddingRowParams =new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (itemSum/2)*viewHeight);
        }
    }

    public void setData(ArrayList<String> data){
        this.data = null;
        this.data = data;
    }
    @Override
    public int getCount() {
        // Two extra positions for the padding rows; null data still yields both.
        return data != null ? data.size() + 2 : 2;
    }

    @Override
    public String getItem(int id){
        // Positions are shifted by the top padding row; both padding rows return null.
        return (id < 1 || id >= getCount() - 1) ? null : data.get(id-1);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    /**   设置被选中的Item*/
    public void selectedId(int id){
        selected = id;
        // notifyDataSetInvalidated makes the list rebuild its rows.
        notifyDataSetInvalidated();
    }

    @Override
    public View getView(int position, View myView, ViewGroup parent) {
        ViewCache viewCache = null;
        if (myView == null) {
            viewCache = new ViewCache();
            itemLyt item = new itemLyt(mContext);
            myView = item;
            viewCache.cacheText = item.tv;
            myView.setTag(viewCache);
        } else {
            viewCache = (ViewCache) myView.getTag();
        }
        // The colour is reset on every bind because reused views keep whatever they had before.
        viewCache.cacheText.setTextColor(blackColor);

        //  上下各空一个Item
        if (position == 0 || position == (getCount() - 1 )) {
            viewCache.cacheText.setText("");
            myView.setLayoutParams(paddingRowParams);
        } else {
            // Position 1 maps to data index 0.
            viewCache.cacheText.setText(data.get(position-1));
            myView.setLayoutParams(rowParams);
        }

        return myView;
    }

    // 内部类
    class ViewCache {
        TextView cacheText;
    }


    /**
     * Row view: white background with centred text at 15 scaled pixels, since TextView.setTextSize
     * takes sp.
     */
    class itemLyt extends LinearLayout {
        TextView tv;
        float size = 15;
        public itemLyt(Context context) {
            super(context);
            setBackgroundColor(getResources().getColor(R.color.white));
            setGravity(Gravity.CENTER);
            tv = new TextView(context);
            tv.setTextSize(size);
            addView(tv);
        }
        public void setItemTextSize(float s){
            tv.setTextSize(s);
        }
    }
}
