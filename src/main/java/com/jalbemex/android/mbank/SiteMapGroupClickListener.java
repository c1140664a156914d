/*
 * Keeps at most one site map group open: tapping a group collapses every other expanded group,
 * then toggles the tapped one.
 */
package com.jalbemex.android.mbank;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * 소분류시 펼쳐지는 대분류 리스너
 * 
 * 
 */
final class SiteMapGroupClickListener implements
		ExpandableListView.OnGroupClickListener {

	private SiteMapView siteMapView;

	/**
	 * 대분류 리스너 기본생성자 Basic constructor.
	 * 
	 * @param s
	 *            SiteMapView
	 */
	SiteMapGroupClickListener(SiteMapView s) {
		this.siteMapView = s;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListView.OnGroupClickListener#onGroupClick
	 * (android.widget.ExpandableListView, android.view.View, int, long)
	 */
	public final boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {

		for (int i = 0; i < parent.getExpandableListAdapter().getGroupCount(); i++) {
			if (i != groupPosition && parent.isGroupExpanded(i)) {
				parent.collapseGroup(i);
			}
		}

		if (parent.isGroupExpanded(groupPosition)) {
			parent.collapseGroup(groupPosition);
		} else {
			parent.expandGroup(groupPosition);
			// A newly opened group is placed 10 pixels below the list's top, so its children show
			// beneath it.
			parent.setSelectionFromTop(groupPosition, 10);
		}
		// Returning true marks the click as handled, so the list's own expand or collapse does not
		// also run.
		return true;
	}
}
