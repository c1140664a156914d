/*
 * Supplies one ImageView for each entry of the shared static list KEBMBank.menuData.values.
 * getCount reads that list's size, and getView shows the drawable whose resource id is stored in
 * the entry's count field at the same position. Both methods read the static field directly, so
 * the list must not change between a count and the views drawn for it.
 */
package com.jalbemex.android.mbank;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalbemex.android.mbank.common.ItemDetail;

/**
 * Image adapter for the bank list
 * 
 */

public final class BankImageAdapter extends BaseAdapter {
	@SuppressWarnings("unused")
	private KEBMBank bank;
	private Context context;

	public BankImageAdapter(KEBMBank bank, Context context) {
		this.bank = bank;
		this.context = context;
	}

	@Override
	public final int getCount() {
		// A null menuData or a null values list counts as 0 items. The view then never calls
		// getView, which indexes the list without checking it.
		return KEBMBank.menuData == null ? 0 :
			(KEBMBank.menuData.values == null ? 0 : KEBMBank.menuData.values.size());
	}

	@Override
    public final Object getItem(int arg0) {
    	return null;
    }
    
	@Override
    public final long getItemId(int arg0) {
    	return 0;
    }
    
	@Override
    public final View getView(int position, View convertView, ViewGroup parent) {
    	ImageView imageView;
    	// A recycled view is only cast back to an ImageView. Only new views get wrap-content
    	// sizing and FIT_CENTER scaling.
    	if (convertView == null) {
    		imageView = new ImageView(this.context);
    		imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    	}
    	else {
    		imageView = (ImageView) convertView;
    	}
    	
    	ItemDetail bank = KEBMBank.menuData.values.get(position);
		imageView.setImageResource(bank.count);
		
    	return imageView;
    }
}
