/*
 * Draws the fixed overlay above the wheel list: a top fade, a divider line, a clear band one row
 * tall, another divider and a bottom fade. The header and footer both have weight 1 with zero
 * height, so they split the space left after the band and lines evenly, which keeps the band
 * vertically centred. WheelView sets the band to the row height through setCentreHeight.
 */
package leaf.mo.extend.view.WheelView;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import leaf.mo.extend.R;

class WheelViewCoverageView extends LinearLayout {
    private View vHeader;
    private View vCenter;
    private View vFooter;

    public WheelViewCoverageView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Shared by the header and footer; zero height plus weight 1 gives them equal shares of
        // the leftover height.
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, 0);
        lp.weight = 1;
        vHeader = new View(context);
        vHeader.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_lucency_up));
        vHeader.setLayoutParams(lp);
        addView(vHeader);

        // Divider lines are fixed at one pixel tall.
        LayoutParams lpLine = new LayoutParams(LayoutParams.FILL_PARENT, 1);
        View v1 = new View(context);
        v1.setLayoutParams(lpLine);
        v1.setBackgroundColor(getResources().getColor(R.color.lineGray));
        addView(v1);

        vCenter = new View(context);
        vCenter.setBackgroundColor(getResources().getColor(R.color.lucency));
        addView(vCenter);

        View v;
        v = new View(context);
        v.setLayoutParams(lpLine);
        v.setBackgroundColor(getResources().getColor(R.color.lineGray));
        addView(v);

        vFooter = new View(context);
        vFooter.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_lucency_down));
        vFooter.setLayoutParams(lp);
        addView(vFooter);
    }
    private int centreHeight = 0;
    public void setCentreHeight(int h){
        centreHeight = h;
        // New layout params cause a relayout, and the weighted header and footer shrink or grow to
        // keep the band centred.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, h);
        vCenter.setLayoutParams(lp1);
    }
    /**
     * WheelView compares this with its row height to skip needless updates.
     */
    public int getCentreHeight(){
        return centreHeight;
    }

}
