/*
 * A Button that switches its background between two drawables according to whether it is pressed,
 * and paints an optional text string at a fixed position. setPress and setDrawTtext store state
 * that onDraw reads on every redraw. If either drawable is unset, the background is left as it is.
 */
package com.melvivio.nfilter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

public class OnPressButton extends Button
{
	 private String 		text = null;
     private float 			x=0, y=0;
     private int			size = 0;
     private Drawable		btn_on = null, btn_off = null;
     /**
      * Set only through the three-argument constructor. When true, onDraw always shows btn_on
      * whether or not the button is pressed.
      */
     private boolean        isSTEALTH = false;
     
     public OnPressButton(Context context) {
          super(context);
     }

     public OnPressButton(Context context, AttributeSet attrs) {
          super(context, attrs);
     }
     
     public OnPressButton(Context context, boolean isStealth)
     {
    	 super(context);
    	 isSTEALTH = isStealth;
     }

     public void setPress(Drawable on, Drawable off)
	 {
    	btn_on = on;
		btn_off = off;
	}
     
     public void setDrawTtext(String str, int size, float x, float y)
	 {
    	 text = str;
    	 this.x = x;
    	 this.y= y;
    	 this.size = size;
	 }	
     
     /**
      * Builds a new Paint on each draw so that the colour follows the pressed state at that
      * moment: gray while pressed, white otherwise. Anti-aliasing ends up off, because the
      * setAntiAlias(false) call overrides the constructor flag.
      */
     public Paint setPaint()
 	{
 		Paint dPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
 		dPaint.setAntiAlias(false);
 		dPaint.setTextSize(size);
 		dPaint.setColor(isPressed() ? Color.GRAY:Color.WHITE);
 		dPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
 		return dPaint;
 	}
     
     protected void onDraw(Canvas canvas)
     {
		if (btn_on != null && btn_off != null)
		{
			// in stealth mode the pressed state is not shown
			if (isSTEALTH)
			{
				setBackgroundDrawable(btn_on);
			}
			else
			{
				// Pressed shows btn_off and released shows btn_on, so the two names read opposite
				// to the state they display.
				setBackgroundDrawable(isPressed()? btn_off : btn_on);
			}
		}
		 
		if (text != null)
		{
			// x and y are the text baseline in view coordinates. This text is drawn before
			// super.onDraw, so the button's own label is painted on top of it.
			canvas.drawText(text+"", x, y, setPaint());
		}
		 
		super.onDraw(canvas);	
     }
}
