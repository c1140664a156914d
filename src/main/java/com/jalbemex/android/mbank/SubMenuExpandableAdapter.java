/*
 * Feeds SubMenuListView's expandable list straight from its currentMenu: each group is a ChildNode
 * in items, and its children are that node's subItems. Rows show images only, because the count
 * field is used as a drawable resource id. Each call inflates a fresh row instead of reusing
 * convertView.
 */
package com.jalbemex.android.mbank;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import com.jalbemex.android.mbank.common.ChildNode;
import com.jalbemex.android.mbank.common.ItemData;
import com.jalbemex.android.mbank.common.ServiceCodes;

public final class SubMenuExpandableAdapter
	extends BaseExpandableListAdapter {

	private SubMenuListView subMenu;
	
	public SubMenuExpandableAdapter(SubMenuListView submenu) {
		subMenu = submenu;
	}

	/**
	 * getChild, getGroup and both id methods return placeholders, so row data must be read through
	 * positions and currentMenu.
	 */
	@Override
	public final Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public final long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)subMenu.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.in_list_row_text_icon, null);
		ImageView imgRowText = (ImageView)view.findViewById(R.id.imgRowText);
		// Assumes currentMenu and this group's subItems are present; getChildrenCount reports zero
		// in those cases, so no child should be asked for.
		ItemData childItem = subMenu.currentMenu.items.get(groupPosition).subItems.get(childPosition);
		imgRowText.setImageResource(childItem.count);

		int row_height = subMenu.getResources().getInteger(R.integer.submenu_row_height);
		view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, row_height));

		// Only the first child of each group shows the top shadow; groupPosition 0 does the same
		// for group rows.
		if (childPosition == 0) {
			ImageView imgShadow = (ImageView)view.findViewById(R.id.imgTopShadow);
			imgShadow.setVisibility(View.VISIBLE);
		}	
		return view;
	}

	@Override
	public final int getChildrenCount(int groupPosition) {
		// Zero when no menu is loaded or the group's subItems is null, so such a group shows no
		// children when expanded.
		return (subMenu.currentMenu == null) ?
			0 :
			(subMenu.currentMenu.items.get(groupPosition).subItems == null) ?
				0 :
				subMenu.currentMenu.items.get(groupPosition).subItems.size();
	}

	@Override
	public final Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public final int getGroupCount() {
		// No currentMenu means no groups, which keeps the view methods below from reading a null
		// menu.
		return (subMenu.currentMenu == null) ?
			0 :
			subMenu.currentMenu.items.size();
	}

	@Override
	public final long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)subMenu.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.in_list_row_icon_text_icon, null);
		ImageView imgRowText = (ImageView)view.findViewById(R.id.imgRowText);
		ChildNode groupItem = subMenu.currentMenu.items.get(groupPosition);
		imgRowText.setImageResource(groupItem.item.count);

		ImageView imgRowIcon = (ImageView)view.findViewById(R.id.imgRowIcon);

		// the row icon depends on the code of the current menu
		if(subMenu.currentMenu.entry.title.compareTo(ServiceCodes.menuCode020) == 0 ){
			imgRowIcon.setImageResource(R.drawable.depth2_icon_transfer);
		}
		else if(subMenu.currentMenu.entry.title.compareTo(ServiceCodes.menuCode100) == 0 ){
			imgRowIcon.setImageResource(R.drawable.depth2_icon_list);
		}			
		else if(subMenu.currentMenu.entry.title.compareTo(ServiceCodes.menuCode200) == 0 ){
			imgRowIcon.setImageResource(R.drawable.depth2_icon_list);
		}

		ImageView imgRowArrow = (ImageView)view.findViewById(R.id.imgRowArrow);
		// The down arrow needs an expanded group and a non-null items list; any other case shows
		// the plain arrow.
		if (isExpanded && (subMenu.currentMenu.items != null))
			imgRowArrow.setImageResource(R.drawable.depth2_menu_arrow_down);
		else 
			imgRowArrow.setImageResource(R.drawable.depth2_menu_arrow);

		// Group rows take viewgroup_height, while child rows take submenu_row_height.
		int row_height = subMenu.getResources().getInteger(R.integer.viewgroup_height);
		view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, row_height));

		if (groupPosition == 0) {
			ImageView imgShadow = (ImageView)view.findViewById(R.id.imgTopShadow);
			imgShadow.setVisibility(View.VISIBLE);
		}
		return view;
	}

	@Override
	public final boolean hasStableIds() {
		return false;
	}

	@Override
	public final boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
