/*
 * Adapts an array of labels to checkable rows whose shape depends on position. getItemViewType
 * assigns each position one of four types, and getViewTypeCount reports those four, so ListView
 * only hands back a recycled row of the same type. getView inflates by type and sets the label.
 * For example, three labels give a top, a middle and a bottom row, and one label gives a single
 * row.
 */
package com.zentafen.android.reachmobile.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.zentafen.android.reachmobile.R;

/**
 * Multiple-choice rows drawn as one rounded group: the first, middle and last rows (or a single
 * row) each use their own row layout. The row layout given to the constructor is the middle one.
 */
public class ChoiceListAdapter extends ArrayAdapter<String> {

    /**
     * View types returned by getItemViewType; they must stay between 0 and getViewTypeCount() - 1.
     */
    private static final int TYPE_SINGLE = 0;
    private static final int TYPE_TOP = 1;
    private static final int TYPE_MIDDLE = 2;
    private static final int TYPE_BOTTOM = 3;

    private final LayoutInflater inflater;
    private final int middleLayoutId;

    public ChoiceListAdapter(Context context, int middleLayoutId, String[] labels) {
        super(context, middleLayoutId, labels);
        this.inflater = LayoutInflater.from(context);
        this.middleLayoutId = middleLayoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // A convertView can be reused as it is, because ListView recycles rows per view type,
            // so it already has the right shape.
            view = inflater.inflate(layoutFor(getItemViewType(position)), parent, false);
        }
        // Every row layout, including the middle one passed in, must have a CheckedTextView with
        // the id android.R.id.text1.
        CheckedTextView text = (CheckedTextView) view.findViewById(android.R.id.text1);
        text.setText(getItem(position));
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // The single case is checked first, because with one row position 0 is both first and
        // last.
        if (getCount() == 1) {
            return TYPE_SINGLE;
        } else if (position == 0) {
            return TYPE_TOP;
        } else if (position == getCount() - 1) {
            return TYPE_BOTTOM;
        }
        return TYPE_MIDDLE;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    private int layoutFor(int type) {
        switch (type) {
            case TYPE_SINGLE:
                return R.layout.simple_list_item_multiple_choice_single;
            case TYPE_TOP:
                return R.layout.simple_list_item_multiple_choice_top;
            case TYPE_BOTTOM:
                return R.layout.simple_list_item_multiple_choice_bottom;
            default:
                return middleLayoutId;
        }
    }
}
