/*
 * Supplies ViewPager pages that each show one string from the list in an inflated layout. The
 * inflated view itself is the page key, which is why isViewFromObject compares by identity.
 */
package com.quarara.combiEasy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.quarara.combiEasy.R;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {

    Context context;
    LayoutInflater inflter;
    ArrayList<String> list;

    public ViewPagerAdapter(Context context, ArrayList list) {
        this.context = context;
        inflter = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false because the next line adds the view to the container explicitly.
        View view = inflter.inflate(R.layout.adapter_memorie, container, false);
        container.addView(view);

        TextView txt = (TextView) view.findViewById(R.id.numeroTelefonico);
        txt.setText(list.get(position));

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key returned by instantiateItem is the inflated root, so this cast requires the
        // adapter_memorie layout to have a RelativeLayout root.
        RelativeLayout v = (RelativeLayout) object;
        container.removeView(v);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
