/*
 * Supplies a two-tile grid: tile 0 with the visualizza_prev title, and tile 1 whose title and
 * badge follow the size of MainActivity.prod_prev.
 */
package com.quarara.combiEasy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarara.combiEasy.MainActivity;
import com.quarara.combiEasy.R;

public class PrePreventivoAdapter extends BaseAdapter {
    Context context;
    String[] title;
    LayoutInflater inflter;
    /**
     * Indexed in step with title.
     */
    int[] icons = {R.drawable.history, R.drawable.add_prev};

    public PrePreventivoAdapter(Context applicationContext) {
        context = applicationContext;
        inflter = (LayoutInflater.from(applicationContext));
        title = new String[]{ this.context.getString(R.string.visualizza_prev) , this.context.getString(R.string.crea_prev)};
    }

    @Override
    public int getCount() {
        return title.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflated fresh per call, so tile-specific text and badge never leak between positions.
        view = inflter.inflate(R.layout.griglia, null);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        TextView text_title = (TextView) view.findViewById(R.id.text_title);
        TextView numberBadge = (TextView) view.findViewById(R.id.numberBadge);
        FrameLayout badgeFrame = (FrameLayout) view.findViewById(R.id.badgeFrame);
        // A position other than 0 or 1 would get the layout with no text or icon set; getCount
        // returns 2, so none occurs.
        if(i==0) {
            text_title.setText(title[i]);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) icon.setImageDrawable(context.getDrawable(icons[i]));
            else icon.setImageResource(icons[i]);

        }else if(i==1){
            // An empty prod_prev shows the crea_prev title; any items switch it to mod_preventivo.
            if(MainActivity.prod_prev.size()==0) text_title.setText(title[i]);
            else text_title.setText(context.getString(R.string.mod_preventivo));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) icon.setImageDrawable(context.getDrawable(icons[i]));
            else icon.setImageResource(icons[i]);
            // The badge shows the item count even when it is 0, so an empty list shows 0 under the
            // create title.
            numberBadge.setText(String.valueOf(MainActivity.prod_prev.size()));
            badgeFrame.setVisibility(View.VISIBLE);
        }
        return view;
    }

}
