/*
 * Supplies the rows of a catalogue list, each pairing a localized category title with a drawable
 * icon, plus a final row without an icon that is drawn as a dark, bold, centered entry. The
 * constructor fills two parallel lists in the same order. Outside the Italian locale it then drops
 * the same three entries from both lists, so position i still matches in each. getView reuses a
 * recycled row when one is given and picks the styling by comparing the position with the icon
 * count.
 */
package com.quarara.combiEasy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarara.combiEasy.R;

import java.util.ArrayList;
import java.util.Locale;

public class CatalogAdapter extends BaseAdapter {
    LayoutInflater inflter;
    ArrayList<String> title;
    ArrayList<Integer> icons = new ArrayList<>();
    Context context;

    /**
     * Titles get 14 entries and icons get 13. The extra last title, the download entry, has no
     * icon, and getView relies on that difference of one.
     */
    public CatalogAdapter(Context applicationContext) {
        context = applicationContext;
        inflter = LayoutInflater.from(applicationContext);

        title = new ArrayList<>();
        title.add(context.getString(R.string.cat1));
        title.add(context.getString(R.string.cat2));
        title.add(context.getString(R.string.cat3));
        title.add(context.getString(R.string.cat4));
        title.add(context.getString(R.string.cat5));
        title.add(context.getString(R.string.cat6));
        title.add(context.getString(R.string.cat7));
        title.add(context.getString(R.string.cat8));
        title.add(context.getString(R.string.cat9));
        title.add(context.getString(R.string.cat10));

        title.add(context.getString(R.string.cat11));

        title.add(context.getString(R.string.cat12));
        title.add(context.getString(R.string.cat13));
        title.add(context.getString(R.string.downCatalogo));

        icons.add(R.drawable.cat1);
        icons.add(R.drawable.cat2);
        icons.add(R.drawable.cat3);
        icons.add(R.drawable.cat4);
        icons.add(R.drawable.cat5);
        icons.add(R.drawable.cat6);
        icons.add(R.drawable.cat7);
        icons.add(R.drawable.cat8);
        icons.add(R.drawable.cat9);
        icons.add(R.drawable.cat10);

        icons.add(R.drawable.cat11);

        icons.add(R.drawable.cat12);
        icons.add(R.drawable.cat13);

        String language = Locale.getDefault().getLanguage();

        // Categories 4 to 6 are only listed for the Italian locale
        if (!language.equalsIgnoreCase("it")){
            // Removing index 3 three times drops the original fourth, fifth and sixth items,
            // because the list shifts after each removal. Both lists lose the same items, leaving
            // 11 titles and 10 icons.
            icons.remove(3);
            icons.remove(3);
            icons.remove(3);
            title.remove(3);
            title.remove(3);
            title.remove(3);
        }

    }

    @Override
    public int getCount() {
        // The count comes from the titles, which always has one entry more than icons, so the last
        // position has no icon.
        return title.size();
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

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if ( view == null ) {
            view = inflater.inflate(R.layout.lista, null);
        }

        ImageView image = (ImageView) view.findViewById(R.id.icon);
        TextView text = (TextView) view.findViewById(R.id.text_title);
        text.setText(title.get(i));

        // The only position equal to icons.size() is the last row, for example 13 in Italian or 10
        // otherwise. Every other row restores the normal styling because a recycled view may have
        // been the header row.
        if( i != icons.size() ){

            text.setTextColor(context.getResources().getColor(R.color.black));

            text.setTypeface(null, Typeface.NORMAL);

            view.setBackground(null);

            image.setVisibility(View.VISIBLE);

            text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

            // Context.getDrawable(int) exists only from API 21, so older versions load the image
            // by resource id instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                image.setImageDrawable(context.getDrawable(icons.get(i)));
            }else {
                image.setImageResource(icons.get(i));
            }

        }else {
            // Last row: the catalogue download entry, drawn as a header without icon
            view.setBackgroundColor(context.getResources().getColor(R.color.darkGrey));
            text.setGravity(Gravity.CENTER);
            text.setTextColor(Color.parseColor("#FFFFFF"));

            text.setTypeface(null, Typeface.BOLD);

            image.setVisibility(View.GONE);
            // Clearing the drawable keeps a reused icon from staying attached to the header row.
            image.setImageDrawable(null);

        }
        return view;

    }
}
