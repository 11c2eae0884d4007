/*
 * Supplies a two-tile grid, pairing each title with the icon at the same index in icons; only the
 * first tile shows a badge.
 */
package com.quarara.combiEasy.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarara.combiEasy.R;

public class PreMonitorAdapter extends BaseAdapter {
    Context context;
    String[] title;
    LayoutInflater inflter;
    SharedPreferences shared;
    /**
     * Parallel to title: index 0 is the alert icon, index 1 the cloud icon.
     */
    int[] icons = {R.drawable.icona_cloud_alert, R.drawable.icona_cloud_normal};

    public PreMonitorAdapter(Context applicationContext) {
        context = applicationContext;
        inflter = (LayoutInflater.from(applicationContext));
        title = new String[]{this.context.getString(R.string.notifImp), this.context.getString(R.string.cloud)};
        shared = PreferenceManager.getDefaultSharedPreferences(context);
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
        // A fresh view is inflated on each call, ignoring the recycled one, so the badge set on
        // tile 0 never carries over to tile 1.
        view = inflter.inflate(R.layout.griglia, null);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        TextView text_title = (TextView) view.findViewById(R.id.text_title);
        TextView numberBadge = (TextView) view.findViewById(R.id.numberBadge);
        FrameLayout badgeFrame = (FrameLayout) view.findViewById(R.id.badgeFrame);
        // Context.getDrawable(int) exists only from API 21, so older devices load the icon through
        // setImageResource.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) icon.setImageDrawable(context.getDrawable(icons[i]));
        else icon.setImageResource(icons[i]);
        text_title.setText(title[i]);
        if(i==0) {
            // The badge is the sum of three stored counters, each read as 0 when absent; counters
            // of 2, 1 and 0 show 3.
            numberBadge.setText(String.valueOf(shared.getInt("anom_impianti_N", 0) +shared.getInt("conn_impianti_N", 0) + shared.getInt("gsm_impianti_N", 0)));
            badgeFrame.setVisibility(View.VISIBLE);
        }
        return view;
    }

}
