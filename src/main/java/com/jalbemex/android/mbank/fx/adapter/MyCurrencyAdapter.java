/*
 * Builds rows of flag, currency name and checkbox for choosing currencies. The row count comes
 * from currencyNames, while flagCodes, at the same position, drives the flag and the match against
 * selectedCodes. When selectedCodes is given, each getView call writes the opposite of the
 * ListView's checked state for the matching code into checkStates, then shows the checkbox from
 * that entry. checkStates is the caller's own list, changed in place, with one "true" or "false"
 * entry per selectedCodes index.
 */
package com.jalbemex.android.mbank.fx.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbemex.android.mbank.R;

import java.util.ArrayList;

public final class MyCurrencyAdapter extends ArrayAdapter {

	private Context context;
	private String[] flagCodes;
	private String[] currencyNames;
	private String[] selectedCodes;
	private ArrayList checkStates;

    public MyCurrencyAdapter(Context context, String[] flagCodes, String[] currencyNames, String[] selectedCodes, ArrayList checkStates) {
            // Row count is currencyNames.length, yet the last-row test below uses
            // flagCodes.length.
            super(context, R.layout.mycurrcncylist, currencyNames);
            this.context = context;
            this.flagCodes = flagCodes;
            this.currencyNames = currencyNames;
            this.selectedCodes = selectedCodes;

            this.checkStates = checkStates;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {

    	View rowview = null;

			try {
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowview = inflater.inflate(R.layout.mycurrcncylist, null);
			}
			catch (Exception e)
			{
				// On inflation failure the recycled view is returned unfilled.
				rowview = view;
				Log.d("d","MyCurrcncyArrayAdapter-getView()");
				return rowview;
			}


    	try
        {
    		if ( position == (flagCodes.length - 1) )
    		{
    			rowview.setBackgroundResource(R.drawable.exchange_table_list2);
    		}

    		ImageView image = (ImageView) rowview.findViewById(R.id.mynationflagMain);
    		image.setImageResource( context.getResources().getIdentifier("flag_" + flagCodes[position],   "drawable", context.getPackageName()) );


    		CheckBox checkbox = (CheckBox) rowview.findViewById(R.id.CheckBox01);
			// A focusable or clickable child would take row clicks, so the ListView keeps the
			// click and its own checked state.
			checkbox.setFocusable(false);
			checkbox.setClickable(false);

			if (selectedCodes != null)
			{
				// The parent must be a ListView, or the cast throws and is caught below.
				if (((ListView) parent).isItemChecked(position) == true)
		    	{
					// For example, with code "usd", selectedCodes {"jpy","usd"} and the row
					// checked in the ListView, entry 1 becomes "false".
					for(int i=0;i<selectedCodes.length;i++) {
				        if(flagCodes[position].equalsIgnoreCase(selectedCodes[i])) {
				            checkStates.remove(i);
							checkStates.add(i, "false");
				            break;
				        }
				    }
		    	}
				// isItemChecked is read again, so exactly one of these two blocks runs.
				if (((ListView) parent).isItemChecked(position) == false)
				{
					for(int i=0;i<selectedCodes.length;i++) {
				        if(flagCodes[position].equalsIgnoreCase(selectedCodes[i])) {
				            checkStates.remove(i);
							checkStates.add(i, "true");
				            break;
				        }
				    }
				}
				// Before a match, each non-matching index copies the ListView state. The matching
				// index then overrides it and stops the loop. In the example, i=0 sets checked and
				// i=1 sets unchecked.
				for(int i=0;i<selectedCodes.length;i++) {
			        if(flagCodes[position].equalsIgnoreCase(selectedCodes[i])) {
			        	if ("true".equalsIgnoreCase((String) checkStates.get(i)))
			        	{
			        		checkbox.setChecked(true);
			        		break;
			        	}
			        	if ("false".equalsIgnoreCase((String) checkStates.get(i)))
			        	{
			        		checkbox.setChecked(false);
			        		break;
			        	}
			        }
			        else
			        {
			        	checkbox.setChecked(((ListView) parent).isItemChecked(position));
			        }
			    }
			}
			else
			{
				// Without selectedCodes the checkbox simply mirrors the ListView.
				checkbox.setChecked(((ListView) parent).isItemChecked(position));
			}

			TextView currencytext = (TextView) rowview.findViewById(R.id.mytext_currency);
			currencytext.setText(currencyNames[position]);


        }
		catch (Exception e)
		{
			Log.d("d","MyCurrcncyArrayAdapter-getView()");
		}

      return rowview;
    }

}
