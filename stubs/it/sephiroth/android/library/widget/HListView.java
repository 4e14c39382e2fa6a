/*
 * Stand-in for the horizontal list view of the it.sephiroth widget library, which no registry
 * serves: a horizontal scrolling row with one child per adapter item, built again whenever the
 * adapter's data changes or the views are invalidated.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HListView extends HorizontalScrollView {
	private final LinearLayout row;
	private ListAdapter adapter;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateViews();
		}
	};

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row);
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		invalidateViews();
	}

	public void setSmoothScrollbarEnabled(boolean enabled) {
		setSmoothScrollingEnabled(enabled);
	}

	/** Builds the row again, one child per adapter item. */
	public void invalidateViews() {
		row.removeAllViews();
		// Builds every item's view at once and passes no view to reuse, unlike the library's
		// HListView, which recycles views as ListView does.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			row.addView(adapter.getView(i, null, row));
	}
}
