/*
 * Drives an expandable list of installations, where each group row shows a title with connection,
 * anomaly and technician badges. An expanded group lists detail rows, each with its own icon. The
 * data arrives as a title list plus two maps keyed by group position: one holds detail strings and
 * the other holds three flags. Only one group stays open, because expanding a group collapses the
 * previous one through the list held by MonitorImpianti.sIstance. The open group's children slide
 * in once, each starting further left, until its last child has been drawn.
 */
package com.quarara.combiEasy.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarara.combiEasy.MonitorImpianti;
import com.quarara.combiEasy.R;

import java.util.HashMap;
import java.util.List;

public class Monitor_adapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> listTitle;
    /**
     * Detail strings for each group position. A group with seven strings gets a header row first;
     * any other group is read as six rows.
     */
    private HashMap<Integer, List<String>> expandableListDetail;
    /**
     * Three flags for each group position: index 0 means connected to the cloud, index 1 means an
     * anomaly is present, and index 2 means the technician label is shown.
     */
    private HashMap<Integer, List<Boolean>> listInfo;
    /**
     * Position of the open group, or -1 when none is open; only this group's children are styled
     * and filled.
     */
    private int expanded = -1;
    /**
     * Stays true until the open group's last child has been drawn once, so later scrolling or
     * redraws do not replay the slide-in.
     */
    private boolean childAnimation = true;
    /**
     * Starting offset in pixels for the next child's slide-in. It drops by 100 after each child
     * view, so successive rows start at -200, -300, -400 and so on.
     */
    int translationX = -200;
    /**
     * Text color taken from the row layout on first use; -1 means it has not been read yet.
     */
    int defaultColor = -1;

    public Monitor_adapter(Context context,
                           List<String> listTitle,
                           HashMap<Integer, List<String>> expandableListDetail,
                           HashMap<Integer, List<Boolean>> listInfo) {
        this.context = context;
        this.listTitle = listTitle;
        this.listInfo = listInfo;
        this.expandableListDetail = expandableListDetail;
    }

    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        return this.expandableListDetail.get(listPosition).get(expandedListPosition);
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        return expandedListPosition;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
        // Only the tracked open group re-arms the animation and clears the position; collapsing
        // any other group changes nothing here.
        if(expanded==groupPosition) {
            childAnimation = true;
            expanded = -1;
        }
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        // Collapses the previously open group so that only one stays expanded. This step needs the
        // MonitorImpianti instance and is skipped when there is none.
        if(expanded!=-1 && groupPosition!=expanded) {
            if(MonitorImpianti.sIstance!=null) {
                MonitorImpianti.sIstance.expandableListView.collapseGroup(expanded);
            }
        }
        expanded = groupPosition;
        // Resets the staggered offset so the first child of the newly opened group starts again
        // from -200.
        translationX = -200;
    }

    @Override
    public View getChildView(int listPosition, final int expandedListPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        String expandedListText = (String) getChild(listPosition, expandedListPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.monitor_list_item, null);
        }
        // Without a MonitorImpianti instance the row is returned unstyled, because searchType is
        // read from that instance.
        if(MonitorImpianti.sIstance!=null) {
            final TextView expandedListTextView = convertView.findViewById(R.id.expandedListItem);
            final ImageView expandedImageView = convertView.findViewById(R.id.icon);
            LinearLayout linear = convertView.findViewById(R.id.linear);
            String text = "";
            // Resets background, tint, gravity, icon visibility, color and typeface first, because
            // a recycled view may still carry the red header styling of another row.
            linear.setBackgroundResource(R.drawable.rounded_right_gray);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                linear.setBackgroundTintList(null);
            }
            expandedListTextView.setGravity(Gravity.LEFT);
            expandedImageView.setVisibility(View.VISIBLE);
            // Reads the layout's own color before any row overrides it, so that later rows can
            // restore it.
            if(defaultColor==-1) {
                defaultColor = expandedListTextView.getTextColors().getDefaultColor();
            }
            expandedListTextView.setTextColor(defaultColor);
            expandedListTextView.setTypeface(null, Typeface.NORMAL);
            if (expanded == listPosition) {
                // seven rows: the first one is the programming header
                if (expandableListDetail.get(listPosition).size() == 7) {
                    // Row 0 is drawn as a centered, bold, white header on red. Rows 1 and 2 show
                    // the two fields chosen by Monitor_items.getData, with icons picked by
                    // searchType.
                    switch (expandedListPosition) {
                        case 0:
                            expandedImageView.setVisibility(View.GONE);
                            expandedListTextView.setGravity(Gravity.CENTER);
                            expandedListTextView.setTextColor(Color.parseColor("#FFFFFF"));
                            text = expandedListText;
                            expandedListTextView.setTypeface(null, Typeface.BOLD);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                // From Lollipop on the header also gets the red tint state list;
                                // the reset at the top of the method removes it again for other
                                // rows.
                                linear.setBackgroundTintList(this.context.getResources().getColorStateList(R.color.red_tint_state));
                            }
                            linear.setBackgroundResource(R.drawable.rounded_right_red);
                            if (MonitorImpianti.sIstance.searchType == 0) {
                                expandedImageView.setImageResource(R.drawable.multivox);
                            } else {
                                expandedImageView.setImageResource(R.drawable.sn);
                            }
                            break;
                        case 1:
                            if (MonitorImpianti.sIstance.searchType == 0) {
                                expandedImageView.setImageResource(R.drawable.multivox);
                            } else {
                                expandedImageView.setImageResource(R.drawable.sn);
                            }
                            text = expandedListText;
                            break;
                        case 2:
                            if (MonitorImpianti.sIstance.searchType == 0) {
                                expandedImageView.setImageResource(R.drawable.centrale);
                            } else {
                                expandedImageView.setImageResource(R.drawable.multivox);
                            }
                            text = expandedListText;
                            break;
                        case 3:
                            // Ignores the detail string and shows localized connected or
                            // not-connected text based on flag 0.
                            if (listInfo.get(listPosition).get(0)) {
                                expandedImageView.setImageResource(R.drawable.mondoconn);
                                text = this.context.getString(R.string.cloudConnected);
                            } else {
                                expandedImageView.setImageResource(R.drawable.mondodisc);
                                text = this.context.getString(R.string.cloudNotConnected);
                            }
                            break;
                        case 4:
                            expandedImageView.setImageResource(R.drawable.premium);
                            // A stored "SERVIZIO: NON DISPONIBILE" becomes the localized service
                            // and not-available labels in upper case. Any other value keeps the
                            // text after the word SERVIZIO, so "SERVIZIO: X" becomes the localized
                            // label followed by ": X".
                            if (expandedListText.equalsIgnoreCase("SERVIZIO: NON DISPONIBILE")) {
                                text = this.context.getString(R.string.servizio).toUpperCase() + ": " + this.context.getString(R.string.nonDisp).toUpperCase();
                            } else {
                                expandedListText = expandedListText.replace("SERVIZIO", "");
                                text = this.context.getString(R.string.servizio).toUpperCase() + expandedListText;
                            }
                            break;
                        case 5:
                            expandedImageView.setImageResource(R.drawable.anomalia);
                            text = expandedListText;
                            break;
                        case 6:
                            expandedImageView.setImageResource(R.drawable.tutorial_insta);
                            // Follows the same scheme as the service row, using the maintenance
                            // word and label.
                            if (expandedListText.equalsIgnoreCase("MANUTENZIONE: NON DISPONIBILE")) {
                                text = this.context.getString(R.string.manutenzione).toUpperCase() + ": " + this.context.getString(R.string.nonDisp).toUpperCase();
                            } else {
                                expandedListText = expandedListText.replace("MANUTENZIONE", "");
                                text = this.context.getString(R.string.manutenzione).toUpperCase() + expandedListText;
                            }
                            break;
                    }
                } else {
                    // Without the header, the same content sits one position earlier: identifiers
                    // at 0 and 1, cloud at 2, service at 3, anomaly at 4 and maintenance at 5.
                    switch (expandedListPosition) {
                        case 0:
                            if (MonitorImpianti.sIstance.searchType == 0) {
                                expandedImageView.setImageResource(R.drawable.generic_centrale);
                            } else {
                                expandedImageView.setImageResource(R.drawable.sn);
                            }
                            text = expandedListText;
                            break;
                        case 1:
                            if (MonitorImpianti.sIstance.searchType == 0) {
                                expandedImageView.setImageResource(R.drawable.centrale);
                            } else {
                                expandedImageView.setImageResource(R.drawable.generic_centrale);
                            }
                            text = expandedListText;
                            break;
                        case 2:
                            if (listInfo.get(listPosition).get(0)) {
                                expandedImageView.setImageResource(R.drawable.mondoconn);
                                text = this.context.getString(R.string.cloudConnected);
                            } else {
                                expandedImageView.setImageResource(R.drawable.mondodisc);
                                text = this.context.getString(R.string.cloudNotConnected);
                            }
                            break;
                        case 3:
                            expandedImageView.setImageResource(R.drawable.premium);
                            if (expandedListText.equalsIgnoreCase("SERVIZIO: NON DISPONIBILE")) {
                                text = this.context.getString(R.string.servizio).toUpperCase() + ": " + this.context.getString(R.string.nonDisp).toUpperCase();
                            } else {
                                expandedListText = expandedListText.replace("SERVIZIO", "");
                                text = this.context.getString(R.string.servizio).toUpperCase() + expandedListText;
                            }
                            break;
                        case 4:
                            expandedImageView.setImageResource(R.drawable.anomalia);
                            text = expandedListText;
                            break;
                        case 5:
                            expandedImageView.setImageResource(R.drawable.tutorial_insta);
                            if (expandedListText.equalsIgnoreCase("MANUTENZIONE: NON DISPONIBILE")) {
                                text = this.context.getString(R.string.manutenzione).toUpperCase() + ": " + this.context.getString(R.string.nonDisp).toUpperCase();
                            } else {
                                expandedListText = expandedListText.replace("MANUTENZIONE", "");
                                text = this.context.getString(R.string.manutenzione).toUpperCase() + expandedListText;
                            }
                            break;
                    }
                }
                expandedListTextView.setText(text);
                // Each child starts at the current offset and animates back to 0 over 250 ms. The
                // last child turns the animation off, so later redraws of the open group stay
                // still.
                if (childAnimation) {
                    convertView.setTranslationX(translationX);
                    convertView.animate().translationX(0).setDuration(250).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                    });
                    if (isLastChild) {
                        childAnimation = false;
                    }
                }
            }
            // Runs for every child drawn under a MonitorImpianti instance, whatever its group, so
            // the offset keeps growing more negative until the next expansion resets it.
            translationX = translationX - 100;
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int listPosition) {
        return this.expandableListDetail.get(listPosition).size();
    }

    @Override
    public Object getGroup(int listPosition) {
        return this.listTitle.get(listPosition);
    }

    @Override
    public int getGroupCount() {
        return this.listTitle.size();
    }

    @Override
    public long getGroupId(int listPosition) {
        return listPosition;
    }

    @Override
    public View getGroupView(int listPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String listTitle = (String) getGroup(listPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.monitor_list_group, null);
        }
        TextView listTitleTextView = convertView.findViewById(R.id.listTitle);
        ImageView connectionImageView = convertView.findViewById(R.id.connection);
        ImageView anomaliaImageView = convertView.findViewById(R.id.anomalia);
        TextView tecView = convertView.findViewById(R.id.tec);
        LinearLayout linear = convertView.findViewById(R.id.back);
        Animation slide = AnimationUtils.loadAnimation(context, R.anim.loop_anomalia);
        // Flag 0 chooses the connected or disconnected icon, the icon's width and left padding,
        // and green or red backgrounds for the row and the technician label.
        if (listInfo.get(listPosition).get(0)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                connectionImageView.setImageDrawable(this.context.getDrawable(R.drawable.connected));
            } else {
                connectionImageView.setImageResource(R.drawable.connected);
            }
            // Sizes are given in dp and converted with the system density, and the (int) cast
            // truncates. At density 2.0 the connected icon is 120 px wide with -6 px padding.
            int dps = 60;
            final float scale = Resources.getSystem().getDisplayMetrics().density;
            int pixels = (int) (dps * scale);
            dps = -3;
            final float scale2 = Resources.getSystem().getDisplayMetrics().density;
            int pixels2 = (int) (dps * scale2);
            connectionImageView.getLayoutParams().width = pixels;
            connectionImageView.setPadding(pixels2,0,0,0);
            connectionImageView.requestLayout();
            linear.setBackgroundResource(R.drawable.rounded_right_green_bordered);
            tecView.setBackgroundResource(R.drawable.rounded_right_green);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                connectionImageView.setImageDrawable(this.context.getDrawable(R.drawable.disconnected));
            } else {
                connectionImageView.setImageResource(R.drawable.disconnected);
            }
            // At density 2.0 the disconnected icon is 160 px wide with 10 px padding.
            int dps = 80;
            final float scale = Resources.getSystem().getDisplayMetrics().density;
            int pixels = (int) (dps * scale);
            dps = 5;
            final float scale2 = Resources.getSystem().getDisplayMetrics().density;
            int pixels2 = (int) (dps * scale2);
            connectionImageView.getLayoutParams().width = pixels;
            connectionImageView.setPadding(pixels2,0,0,0);
            connectionImageView.requestLayout();
            linear.setBackgroundResource(R.drawable.rounded_right_red_bordered);
            tecView.setBackgroundResource(R.drawable.rounded_right_red);
        }
        // When an anomaly is present, the icon is shown with its looping animation. Otherwise the
        // animation is cleared so a recycled view stops animating, and the icon is removed from
        // the layout.
        if (listInfo.get(listPosition).get(1)) {
            anomaliaImageView.startAnimation(slide);
            anomaliaImageView.setVisibility(View.VISIBLE);
        } else {
            anomaliaImageView.clearAnimation();
            anomaliaImageView.setVisibility(View.GONE);
        }
        if (listInfo.get(listPosition).get(2)) {
            tecView.setVisibility(View.VISIBLE);
        } else {
            tecView.setVisibility(View.GONE);
        }
        // The open group hides its connection icon; every other group shows it.
        if (expanded == listPosition) {
            connectionImageView.setVisibility(View.GONE);
        } else {
            connectionImageView.setVisibility(View.VISIBLE);
        }
        listTitleTextView.setTypeface(null, Typeface.BOLD);
        listTitleTextView.setText(listTitle);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        return true;
    }
}
