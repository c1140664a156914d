/*
 * Builds one list row per currency from parallel arrays of flag codes, display names and optional
 * base rates, all read at the same position. Each getView call inflates a new row and ignores the
 * recycled view unless inflation throws. It then gives the last row its own background, loads the
 * flag drawable whose name is built from the code, and formats the rate through DataFormatter.
 */
package com.jalbemex.android.mbank.fx.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbemex.android.mbank.R;
import com.jalbemex.android.mbank.common.DataFormatter;

	public final class CurrencyAdapter extends ArrayAdapter {

		private Context context;
		private String[] flagCodes;
		private String[] currencyNames;
		private String[] basicRates;


	    public CurrencyAdapter(Context context, String[] flagCodes, String[] currencyNames, String[] basicRates) {

	            // flagCodes is handed to ArrayAdapter as the item array, so the row count is
	            // flagCodes.length, and currencyNames and basicRates must be at least that long.
	            super(context, R.layout.currcncylist, flagCodes);
	            this.context = context;
	            this.flagCodes = flagCodes;
	            this.currencyNames = currencyNames;
	            this.basicRates = basicRates;
	    }

	    @Override
	    public final View getView(int position, View view, ViewGroup parent) {

	    	View rowview = null;

	    	DataFormatter df = new DataFormatter();

				try {
					LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					rowview = inflater.inflate(R.layout.currcncylist, null);
				}
				catch (Exception e)
				{
					// If inflation fails, the recycled view is returned unfilled and may be null.
					rowview = view;
					Log.d("d","MyArrayAdapter-getView()");
					return rowview;
				}


	    	try
	        {
	    		// Only the final position, e.g. 4 of 5 codes, gets the alternate background.
	    		if ( position == (flagCodes.length - 1) )
	    		{
	    			rowview.setBackgroundResource(R.drawable.exchange_table_list2);
	    		}

	    		ImageView flagImage = (ImageView) rowview.findViewById(R.id.nationflagMain);
	    		// The drawable is looked up by name at run time, e.g. code "usd" gives "flag_usd".
	    		flagImage.setImageResource( context.getResources().getIdentifier("flag_" + flagCodes[position],   "drawable", context.getPackageName()) );
	    		Log.d("flag", "flag_" + flagCodes[position]);

	    		// With null basicRates the rate text keeps its layout default.
	    		if (basicRates != null)
	    		{
	    			TextView basicratetext = (TextView) rowview.findViewById(R.id.text_basicrate);
			    	basicratetext.setText(df.formatAmount(basicRates[position]));
	    		}

				TextView currencytext = (TextView) rowview.findViewById(R.id.text_currency);
				currencytext.setText(currencyNames[position]);


	        }
			catch (Exception e)
			{
				// Any failure, such as a short array, leaves the row partly filled, and that row
				// is still returned.
				Log.d("d","MyArrayAdapter-getView()");
			}


	      return rowview;
	    }

}
