package com.jalbemex.android.mbank;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import com.jalbemex.android.mbank.common.FlatNode;
import com.jalbemex.android.mbank.common.ServiceCodes;

/**
 * Adapter for SiteMap View Class
 * 
 */
public final class SiteMapExpandableAdapter extends BaseExpandableListAdapter {
    private SiteMapView view;
    
    public SiteMapExpandableAdapter(SiteMapView view){
    	this.view = view;
    }

	/**
     *Use this method to get the data associated with the specified group ID and child ID.
     */
	@Override
	public final Object getChild(int groupPosition, int childPosition) {
		// Child data is read straight from view.menuData, so getChild and getChildId are not used
		// for binding.
		return null;
	}

    /**
     * Use this method to get the ID for the child at the given index. 
     */
	@Override
	public final long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

    /**
     * Use this method to get a View that displays the data at the specified child position within the specified group.
     */
	@Override
	public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call; convertView is never reused.
		LayoutInflater li = (LayoutInflater)(view).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view;
        ImageView imgView;
        
        // Level-2 children get a row with a leading icon; every other level gets a text-and-arrow
        // row.
        if (((FlatNode) this.view.menuData.items.get(groupPosition)).children.get(childPosition).level == 2) {
        	view = li.inflate(R.layout.in_list_row_icon_text_icon, null);
	        imgView = (ImageView) view.findViewById(R.id.imgRowIcon);
        	
	        // The icon is chosen by exact title match against the service codes; other titles keep
	        // the layout's default icon.
	        if (((FlatNode) this.view.menuData.items.get(groupPosition)).item.title.compareTo(ServiceCodes.menuCode020) == 0) {
	        	imgView.setImageResource(R.drawable.depth2_icon_transfer);
	        }
	        else if (((FlatNode) this.view.menuData.items.get(groupPosition)).item.title.compareTo(ServiceCodes.menuCode100) == 0) {
	        	imgView.setImageResource(R.drawable.depth2_icon_list);
	        }

	        /* 자식 Title이 없을 경우 */
	        if (((FlatNode) this.view.menuData.items.get(groupPosition)).children.get(childPosition).summary.length() == 0) {
		    	imgView = (ImageView) view.findViewById(R.id.imgRowArrow);
		    	imgView.setImageResource(R.drawable.depth2_menu_arrow_down);
		    	view.setBackgroundResource(R.drawable.depth2_menu_bg);
	        }
        }
        else {
        	view = li.inflate(R.layout.in_list_row_text_icon, null);
        }

        imgView = (ImageView) view.findViewById(R.id.imgRowText);
        // kind holds a drawable resource id, and the text is drawn as an image.
        imgView.setImageResource(((FlatNode) this.view.menuData.items.get(groupPosition)).children.get(childPosition).kind);
		// Every row has the same fixed height, taken from a resource, for groups and children
		// alike.
		view.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, this.view.getResources().getInteger(R.integer.sitemap_row_height)));
		
		// Only the first child in a group shows the top shadow.
		if (((FlatNode) this.view.menuData.items.get(groupPosition)).children.get(childPosition).index == 0) {
			imgView = (ImageView) view.findViewById(R.id.imgTopShadow);
			imgView.setVisibility(View.VISIBLE);
		}
		
		return view;
	}

    /**
     * return the number of children within the specified group
     */
	@Override
	public final int getChildrenCount(int groupPosition) {
		/* Returns the number of children in the specified group */
		return this.view.menuData == null ? 0 :
			(((FlatNode) this.view.menuData.items.get(groupPosition)).children == null ? 0 :
				((FlatNode) this.view.menuData.items.get(groupPosition)).children.size());
	}

    /**
     * Use this method to get the data associated with the specified group ID.
     */
	@Override
	public final Object getGroup(int groupPosition) {
		/* Gets the data associated with the given group */
		return null;
	}

    /**
     * return the number of groups available in the list for this expandable list.
     */
	@Override
	public final int getGroupCount() {
		/* Gets the number of groups. */
		return this.view.menuData == null ? 0 : this.view.menuData.items.size();
	}

    /**
     * return the ID for the group at the given position. 
     */
	@Override
	public final long getGroupId(int groupPosition) {
		/* Gets the ID for the group at the given position. */
		return 0;
	}

    /**
     *  Use this method to get a View that displays the data at the specified group position.
     *  the onGroupExpanded(int) and onGroupCollapsed(int) methods can be used to be notified 
     *  of expansions/collapses 
     */
	@Override
	public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent){

		LayoutInflater li = (LayoutInflater)this.view.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.in_list_row_text_icon2, null);
		
        ImageView imgView = (ImageView) view.findViewById(R.id.imgRowText);
        imgView.setImageResource(((FlatNode) this.view.menuData.items.get(groupPosition)).item.kind);
        imgView = (ImageView) view.findViewById(R.id.imgRowArrow);

        // A down arrow shows only when the group is expanded and has children; a group with no
        // children keeps the plain arrow even when expanded.
        if (isExpanded && ((FlatNode) this.view.menuData.items.get(groupPosition)).children != null) {
        	imgView.setImageResource(R.drawable.sm_depth1_arrow_down);
        }
        else {
        	imgView.setImageResource(R.drawable.sm_depth1_arrow);
        }
        
		view.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, this.view.getResources().getInteger(R.integer.sitemap_row_height)));
		return view;
	}

	@Override
	public final boolean hasStableIds() {
		/* Indicates whether the child and group IDs are stable across changes to the underlying data. */
		return false;
	}

    /**
     * Whether the child at the specified position is selectable.
     */
	@Override
	public final boolean isChildSelectable(int groupPosition, int childPosition) {
		/* Whether the child at the specified position is selectable. */
		return true;
	}

}
