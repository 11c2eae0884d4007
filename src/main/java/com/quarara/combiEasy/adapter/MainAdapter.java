/*
 * Supplies the cells of the home grid, a title and an icon for each menu entry, chosen once at
 * construction from the stored "type" preference. Users of any type other than "privato" get six
 * entries and "privato" users get two. Both title lists end with an empty title that becomes an
 * invisible last cell. Each call to getCount re-reads three stored counters and switches the
 * fourth icon between its normal and alert versions.
 */
package com.quarara.combiEasy.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarara.combiEasy.R;

public class MainAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflter;
    /**
     * Holds one entry fewer than title, because the trailing placeholder title has no icon.
     */
    int[] icons;
    String title[];

    public MainAdapter(Context applicationContext) {
        this.context = applicationContext;
        this.inflter = (LayoutInflater.from(applicationContext));
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Any stored type other than "privato", including the empty default, selects the full
        // menu.
        if (!settings.getString("type", "").equalsIgnoreCase("privato")) {
            title = new String[]{
                    context.getString(R.string.catalogo),
                    context.getString(R.string.modulo_prev),
                    context.getString(R.string.manuali),
                    context.getString(R.string.visual_imp),
                    context.getString(R.string.garanzia),
                    "MyQuarara","",};
            icons = new int[]{R.drawable.catalog,
                    R.drawable.add_prev,
                    R.drawable.manual,
                    R.drawable.icona_cloud_normal,
                    R.drawable.guarantee,
                    R.drawable.fedelta};
        } else {
            title = new String[]{
                    context.getString(R.string.manuali),
                    context.getString(R.string.catalogo),
                    ""};
            icons = new int[]{R.drawable.manual,
                    R.drawable.catalog};
        }
    }

    @Override
    public int getCount() {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        if (!settings.getString("type", "").equalsIgnoreCase("privato")) {
            SharedPreferences infoSet = PreferenceManager.getDefaultSharedPreferences(context);
            // Example: counters 0, 2 and 0 sum to 2, so the alert icon is used; all three at 0
            // restore the normal one. Index 3 exists only in the full icon array, which was built
            // under the same preference test.
            if ((infoSet.getInt("anom_impianti_N", 0) + infoSet.getInt("conn_impianti_N", 0) + infoSet.getInt("gsm_impianti_N", 0)) > 0) {
                icons[3] = R.drawable.icona_cloud_alert;
            } else {
                icons[3] = R.drawable.icona_cloud_normal;
            }
        }
        // The count includes the placeholder, so the full menu has 7 cells and the "privato" menu
        // has 3.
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
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gridView;
        if (view == null) {
            gridView = new View(context);
            gridView = inflater.inflate(R.layout.griglia, null);
        } else {
            gridView = view;
        }
        ImageView imageView = gridView
                .findViewById(R.id.icon);
        TextView textView = gridView
                .findViewById(R.id.text_title);
        textView.setText(title[i]);
        // the last cell is an invisible placeholder
        if(i==title.length-1) {
            gridView.setAlpha(0f);
            // The hidden cell is made clickable so it absorbs its own taps, while visible cells
            // stay non-clickable so the grid reports their taps as item clicks. Both branches are
            // needed because recycled views keep their alpha and clickability.
            gridView.setClickable(true);
        } else {
            gridView.setAlpha(1f);
            gridView.setClickable(false);
        }
        if(i==title.length-1) {
            // The placeholder gets no image because icons has no entry at that index.
            imageView.setImageDrawable(null);
        } else {
            // Context.getDrawable is available only from Lollipop on, so older versions load the
            // resource by id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imageView.setImageDrawable(context.getDrawable(icons[i]));
            } else {
                imageView.setImageResource(icons[i]);
            }
        }
        return gridView;
    }
}
