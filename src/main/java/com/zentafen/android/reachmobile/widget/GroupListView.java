/*
 * Shows grouped data in a ListView whose adapter flattens groups into rows: each group is one
 * header row followed by its child rows. GroupAdapter turns a flat row position into a group index
 * and a child index. The view uses that mapping to draw extra dividers where groups meet and to
 * turn the standard click and selection callbacks into group-aware ones. The view registers itself
 * as the ListView's own listener and forwards to its own ItemClickListener and
 * OnNothingSelectedListener. Positions are shifted by getHeaderViewsCount before they reach the
 * adapter, because list header views come before the adapter rows.
 */
package com.zentafen.android.reachmobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class GroupListView extends ListView implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
	/**
	 * setAdapter casts to GroupAdapter, so passing any other ListAdapter throws a
	 * ClassCastException.
	 */
	protected GroupAdapter adapter;
	/**
	 * Reused on every draw, so only top and bottom need to change per divider.
	 */
	private Rect dividerBounds = new Rect();

	public GroupListView(Context context) {
		super(context);
		// Calls go through super because this class's own single-argument setters are final and
		// throw.
		super.setOnItemClickListener(this);
		super.setOnItemSelectedListener(this);
	}

	public GroupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnItemClickListener(this);
		super.setOnItemSelectedListener(this);
	}

	public GroupListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnItemClickListener(this);
		super.setOnItemSelectedListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		this.adapter = (GroupAdapter) adapter;
		super.setAdapter(adapter);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

		if (getDivider() != null) {
			dividerBounds.left = getPaddingLeft();
			// Uses view-local coordinates: the view width minus the right padding.
			dividerBounds.right = getRight() - getLeft() - getPaddingRight();

			Rect bounds = dividerBounds;
			int firstPosition = getFirstVisiblePosition();
			int visibleCount = getChildCount();
			boolean stack = isStackFromBottom();

			if (!stack) {
				// Draw a divider below each child that is followed by a group header
				for (int i = 0; i < visibleCount; i++) {
					// Tests the row just below child i. For example, with the first visible
					// position 0, one header view and i = 2, it checks adapter position 2; if that
					// row starts a group, a divider is drawn under child i.
					if (adapter.isGroupStart(i + firstPosition + 1 - getHeaderViewsCount())) {
						bounds.top = getChildAt(i).getBottom();
						bounds.bottom = bounds.top + getDividerHeight();
						drawDivider(canvas, bounds);
					}
				}
			} else {
				// Draw a divider above each group header except the first item
				for (int i = 0; i < visibleCount; i++) {
					int thisPosition = i + firstPosition - getHeaderViewsCount();

					// Adapter position 0 is the first group's header, which has nothing above it
					// to separate. A header whose top is at or above 0 gets no divider, since it
					// would lie above the list.
					if (thisPosition != 0 && adapter.isGroupStart(thisPosition)) {
						int bottom = getChildAt(i).getTop();

						if (bottom > 0) {
							bounds.top = bottom - getDividerHeight();
							bounds.bottom = bottom;
							drawDivider(canvas, bounds);
						}
					}
				}
			}
		}

		// Runs after the dividers are drawn, so the child views are painted over them.
		super.dispatchDraw(canvas);
	}

	/**
	 * Let subclasses override divider draw behaviour.
	 */
	protected void drawDivider(Canvas canvas, Rect bounds) {
		// dispatchDraw checks getDivider for null before calling this, so a subclass calling it
		// elsewhere must check too.
		Drawable divider = getDivider();
		divider.setBounds(bounds);
		divider.draw(canvas);
	}

	private ItemClickListener itemClickListener;

	public void setOnItemClickListener(ItemClickListener listener) {
		this.itemClickListener = listener;
	}

	@Override
	public final void setOnItemClickListener(OnItemClickListener listener) {
		// Blocks the standard listener, since the view must stay its own listener to turn
		// positions into group and child indexes.
		throw new UnsupportedOperationException("call setOnItemClickListener(GroupListView.OnItemSelectedListener) instead");
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		GroupAdapter grAdapter;
		// Header or footer views make the list wrap its adapter in a HeaderViewListAdapter, so the
		// GroupAdapter is unwrapped first. Header rows are subtracted from the position.
		if(parent.getAdapter().getClass().equals(HeaderViewListAdapter.class))
		{
			HeaderViewListAdapter wrapperAdapter = (HeaderViewListAdapter) parent.getAdapter();
			grAdapter = (GroupAdapter)wrapperAdapter.getWrappedAdapter();
		}
		else
		{
			grAdapter = (GroupAdapter)parent.getAdapter();
		}

		// Example with children counts [2, 0] and no header views: position 2 gives group 0, child
		// 1, and position 3 gives group 1 with an INVALID child, which is a group header.
		int groupPosition = grAdapter.getGroupPosition(position - getHeaderViewsCount());
		int childPosition = grAdapter.getChildPosition(position - getHeaderViewsCount());

		// Header and footer rows belong to no group.
		if (groupPosition == AdapterView.INVALID_POSITION) {
			return;
		}

		// An invalid child index means the row is the group's header, so it is reported as a group
		// click.
		if (childPosition == AdapterView.INVALID_POSITION) {
			onGroupItemClick(parent, v, groupPosition, id);
		} else {
			onChildItemClick(parent, v, groupPosition, childPosition, id);
		}
	}

	public void onGroupItemClick(AdapterView<?> parent, View v, int groupPosition, long id) {
		if (itemClickListener != null) {
			itemClickListener.onGroupItemClick(parent, v, groupPosition, id);
		}
	}

	public void onChildItemClick(AdapterView<?> parent, View v, int groupPosition, int childPosition, long id) {
		if (itemClickListener != null) {
			itemClickListener.onChildItemClick(parent, v, groupPosition, childPosition, id);
		}
	}

	private OnNothingSelectedListener nothingSelectedListener;

	public void setOnItemSelectedListener(OnNothingSelectedListener listener) {
		this.nothingSelectedListener = listener;
	}

	@Override
	public final void setOnItemSelectedListener(OnItemSelectedListener listener) {
		throw new UnsupportedOperationException("call setOnItemSelectedListener(GroupListView.OnItemSelectedListener) instead");
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Unlike onItemClick, this uses the stored adapter directly and has no INVALID group
		// check, so a header-view row reaches onGroupItemSelected with INVALID_POSITION.
		GroupAdapter adapter = this.adapter;
		int groupPosition = adapter.getGroupPosition(position - getHeaderViewsCount());
		int childPosition = adapter.getChildPosition(position - getHeaderViewsCount());

		if (childPosition == AdapterView.INVALID_POSITION) {
			onGroupItemSelected(parent, view, groupPosition, id);
		} else {
			onChildItemSelected(parent, view, groupPosition, childPosition, id);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		if (nothingSelectedListener != null) {
			nothingSelectedListener.onNothingSelected2(parent);
		}
	}

	/**
	 * Both selection callbacks report to the same onNothingSelected2 method, passing only the
	 * parent and no position.
	 */
	public void onGroupItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (nothingSelectedListener != null) {
			nothingSelectedListener.onNothingSelected2(parent);
		}
	}

	public void onChildItemSelected(AdapterView<?> parent, View view, int groupPosition, int childPosition, long id) {
		if (nothingSelectedListener != null) {
			nothingSelectedListener.onNothingSelected2(parent);
		}
	}

	public interface ItemClickListener {
		void onChildItemClick(AdapterView<?> parent, View v, int groupPosition, int childPosition, long id);
		void onGroupItemClick(AdapterView<?> parent, View v, int position, long id);
	}
	
	public interface OnNothingSelectedListener {
		void onNothingSelected2(AdapterView<?> parent);
	}

	/**
	 * The adapter this list needs: each group is one header row followed by its child rows.
	 */
	public abstract static class GroupAdapter extends BaseAdapter {

		public abstract int getGroupCount();

		public abstract int getChildrenCount(int groupPosition);

		@Override
		public int getCount() {
			// Each group adds one header row plus its children; counts [2, 0] give 3 + 1 = 4 rows.
			int count = 0;
			for (int group = 0; group < getGroupCount(); group++) {
				count += 1 + getChildrenCount(group);
			}
			return count;
		}

		/**
		 * @return true when the row at this position is a group header
		 */
		public boolean isGroupStart(int position) {
			// True only for a header row: it lies inside a group but has no child index.
			return getGroupPosition(position) != AdapterView.INVALID_POSITION
					&& getChildPosition(position) == AdapterView.INVALID_POSITION;
		}

		/**
		 * @return the group of the row at this position, or INVALID_POSITION outside the list
		 */
		public int getGroupPosition(int position) {
			// Group g covers rows start..start+children. With counts [2, 0], group 0 covers rows 0
			// to 2 and group 1 covers row 3. Position 4, or any negative position, gives
			// INVALID_POSITION.
			int start = 0;
			for (int group = 0; group < getGroupCount(); group++) {
				int end = start + getChildrenCount(group);
				if (position >= start && position <= end) {
					return group;
				}
				start = end + 1;
			}
			return AdapterView.INVALID_POSITION;
		}

		/**
		 * @return the row's place within its group, or INVALID_POSITION for a group header or a
		 *         position outside the list
		 */
		public int getChildPosition(int position) {
			int start = 0;
			for (int group = 0; group < getGroupCount(); group++) {
				int end = start + getChildrenCount(group);
				// The range excludes start, so a header row falls through to the equality test
				// below. With counts [2, 0], position 2 gives 2 - 0 - 1 = 1, and position 3 equals
				// group 1's start, so it returns INVALID_POSITION.
				if (position > start && position <= end) {
					return position - start - 1;
				}
				if (position == start) {
					return AdapterView.INVALID_POSITION;
				}
				start = end + 1;
			}
			return AdapterView.INVALID_POSITION;
		}
	}
}
