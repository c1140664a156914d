/*
 * Builds one list row per currency showing its code, base rate, signed rate change and an up or
 * down arrow, from four arrays indexed by the same position. Each getView call inflates a new row,
 * marks the last row with its own background and fills the texts. The change value sets the text
 * colour, and the direction code picks the arrow drawable. Any exception while filling is logged
 * and the partly filled row is returned.
 */
package com.jalbemex.android.mbank.fx.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbemex.android.mbank.R;
import com.jalbemex.android.mbank.common.DataFormatter;

	public final class FluctuateCurrencyAdapter extends ArrayAdapter {

		private Context context;
	
		private String[] currencyCodes;
		private String[] basicRates;
		private String[] rateChanges;
		private String[] rateDirections;
	     
	    public FluctuateCurrencyAdapter(Context context, String[] currencyCodes, String[] basicRates, String[] rateChanges, String[] rateDirections) {
	            // currencyCodes sets the row count, so the three other arrays must be at least as
	            // long whenever basicRates is non-null.
	            super(context, R.layout.fluctuatecurrcncylist, currencyCodes);
	            this.context = context;
	            this.currencyCodes = currencyCodes;

	            this.basicRates = basicRates;
	            this.rateChanges = rateChanges;
	            this.rateDirections = rateDirections;
	    }
	
	    @Override
	    public final View getView(int position, View view, ViewGroup parent) {
	            
	    	View rowview = null;
	    	DataFormatter df = new DataFormatter();
	    		    	
				try {
					LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					rowview = inflater.inflate(R.layout.fluctuatecurrcncylist, null);
				}
				catch (Exception e)
				{
					// If inflation throws, the recycled view is returned without being filled.
					rowview = view;
					Log.d("d","MyArrayAdapter-getView()");
					return rowview;
				}
			
	    		
		        try
		        {						
					// Only the last position gets the alternate background.
					if ( position == (currencyCodes.length - 1) )
					{
						rowview.setBackgroundResource(R.drawable.exchange_table_list2);
					}
										
					TextView currencytext = (TextView) rowview.findViewById(R.id.fluct_currency_text);
					currencytext.setText(currencyCodes[position]);	
			      
					
					
				    // rateChanges and rateDirections are read only inside this block, so they may
				    // be null when basicRates is null.
				    if (basicRates != null)
				    {
				    	TextView basicratetext = (TextView) rowview.findViewById(R.id.fluct_basicrate_text);
				    	basicratetext.setText(df.formatAmount(basicRates[position]));						
						
					    TextView basicrateupdowntext = (TextView) rowview.findViewById(R.id.fluct_basicrateupdown_text);	
					    
					    
					    
					    // Any "-" in the text gives blue. Otherwise the text is parsed, so "-0.5"
					    // is blue, "0.00" is gray and "1.2" is red.
					    if (rateChanges[position].indexOf("-") >= 0)
					    {
					    	basicrateupdowntext.setTextColor(Color.BLUE);
					    }
					    else
					    {
					    	// A non-numeric value such as "" makes parseDouble throw, and the
					    	// arrow is then left unset.
					    	if (Double.parseDouble(rateChanges[position]) == 0)
					    	{
					    		basicrateupdowntext.setTextColor(context.getResources().getColor(R.color.calculator_gray));
					    	}
					    	else
					    	{
					    		basicrateupdowntext.setTextColor(Color.RED);
					    	}
					    }
					    basicrateupdowntext.setText(rateChanges[position]);
					    
					    // 환율상승 하락 이미지 세팅처리
					    ImageView image = (ImageView) rowview.findViewById(R.id.fluct_nationflag_basicrat_img);    
					    
					    // Any code other than "1" or "2" leaves the arrow image as the layout has
					    // it.
					    if ("1".equals(rateDirections[position]))	// 상승 
					    {	
					    	image.setBackgroundResource( context.getResources().getIdentifier("exchange_btn_up_red",   "drawable", context.getPackageName()) );
					    }
					    else if ("2".equals(rateDirections[position])) // 하락 
					    {
					    	image.setBackgroundResource( context.getResources().getIdentifier("exchange_btn_down_blue",   "drawable", context.getPackageName()) );
					    }
				    }
				}
				catch (Exception e)
				{
					Log.d("d","MyArrayAdapter-getView()");
				}
	      return rowview;
	    }
		
}
