/*
 * Rows of the navigation drawer: one title from R.array.landing_pages with the icon of the same
 * index beside it. The positions are the ones the drawer's click handlers turn into screens.
 */
package com.zentafen.android.reachmobile.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentafen.android.reachmobile.R;

public class LandingPageAdapter extends ArrayAdapter<String> {

    private final Activity activity;
    private final String[] titles;
    private final Integer[] icons;

    public LandingPageAdapter(Activity activity, String[] titles, Integer[] icons) {
        super(activity, R.layout.landing_page_item, titles);
        this.activity = activity;
        this.titles = titles;
        this.icons = icons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = activity.getLayoutInflater().inflate(R.layout.landing_page_item, parent, false);
        }
        ((TextView) row.findViewById(R.id.landing_page_title)).setText(titles[position]);
        ImageView iconView = (ImageView) row.findViewById(R.id.landing_page_icon);
        // A title without an icon of the same index shows no icon.
        if (position < icons.length) {
            iconView.setImageResource(icons[position]);
        } else {
            iconView.setImageDrawable(null);
        }
        return row;
    }
}
