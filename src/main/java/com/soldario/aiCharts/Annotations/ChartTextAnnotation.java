package com.soldario.aiCharts.Annotations;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.soldario.aiCharts.Base.ChartEngine;
import com.soldario.aiCharts.Enums.Alignment;

/** This object represents a single chart text annotation.
 */
public class ChartTextAnnotation extends ChartAnnotation {
    /**
     * Splitting the offset across both axes by sqrt(2) keeps the diagonal distance equal to the
     * offset.
     */
    private static final double ROOT_OF_TWO = Math.sqrt(2d);

    private String m_text;                  //!< annotation content
    private TextPaint m_textPaint;          //!< text paint
    private Paint m_connectorPaint;         //!< connector line paint
    private boolean m_drawConnectingLine;   //!< whether the connector line is drawn
    private boolean m_smartPosition;        //!< whether the position is coerced into the chart bounds
    private Drawable m_drawable;            //!< annotation background
    private Alignment m_verticalAlignment;  //!< how we place annotation vertically relatively to the PIN point
    private Alignment m_horizontalAlignment;//!< how we place annotation horizontally  relatively to the PIN point

    /** Initializes a new instance of {@link ChartTextAnnotation} class. */
    public ChartTextAnnotation(Drawable background, String text, String description, Alignment horizontalAlignment, Alignment verticalAlignment) {
        this.m_textPaint = new TextPaint();
        this.m_connectorPaint = new Paint();
        this.m_drawConnectingLine = true;
        this.m_smartPosition = true;

        this.m_drawable = background;
        this.m_text = text;
        this.m_description = description;

        this.m_verticalAlignment = verticalAlignment;
        this.m_horizontalAlignment = horizontalAlignment;

        this.m_textPaint.setAntiAlias(true);
        this.m_textPaint.setTextAlign(Paint.Align.CENTER);
        this.m_textPaint.setFakeBoldText(true); // increase visibility of the text
        this.m_connectorPaint.setColor(Color.WHITE);
        this.m_connectorPaint.setStrokeWidth(1); // thin line for the connector
    }

    /** Initializes a new instance of {@link ChartTextAnnotation} class. */
    public ChartTextAnnotation(Drawable background, String text, String description) {
        this(background, text, description, Alignment.Center, Alignment.Center);
    }

    /** Initializes a new instance of {@link ChartTextAnnotation} class. */
    public ChartTextAnnotation(Drawable background, String text) {
        this(background, text, "");
    }

    /** Initializes a new instance of {@link ChartTextAnnotation} class. */
    public ChartTextAnnotation(String text, String description) {
        this(null, text, description);
    }

    /** Initializes a new instance of {@link ChartTextAnnotation} class. */
    public ChartTextAnnotation(String text) {
        this(text, "");
    }

    /** Defines positioning relatively to the PIN point of the annotation. */
    public void setAlignment(Alignment horizontalAlignment, Alignment verticalAlignment){
        setHorizontalAlignment(horizontalAlignment);
        setVerticalAlignment(verticalAlignment);
    }

    /** Defines vertical positioning relatively to the PIN point of the annotation. */
    public void setVerticalAlignment(Alignment alignment){
        // The setters only assign when the value differs; nothing else is triggered on change.
        if(this.m_verticalAlignment != alignment){
            this.m_verticalAlignment = alignment;
        }
    }
    /** Get current vertical positioning of the annotation.*/
    public Alignment getVerticalAlignment(){
        return this.m_verticalAlignment;
    }

    /** Defines horizontal positioning relatively to the PIN point of the annotation. */
    public void setHorizontalAlignment(Alignment alignment){
        if(this.m_horizontalAlignment != alignment){
            this.m_horizontalAlignment = alignment;
        }
    }
    /** Get current horizontal positioning of the annotation.*/
    public Alignment getHorizontalAlignment(){
        return this.m_horizontalAlignment;
    }

    /** Gets text paint. */
    public TextPaint getTextPaint(){
        return this.m_textPaint;
    }

    /** Gets the text color. */
    public int getTextColor() {
        return m_textPaint.getColor();
    }
    /** Sets the text color. */
    public void setTextColor(int color) {
        if(m_textPaint.getColor() != color){
            this.m_textPaint.setColor(color);
        }
    }

    /** Gets connector paint. */
    public Paint getConnectorPaint(){
        return this.m_connectorPaint;
    }
    /** Defines whether we need to draw a line between the pin point and the annotation background.
	 * By default the line is drawn.
	 */
    public void setDrawConnector(boolean value){
        if(this.m_drawConnectingLine != value){
            this.m_drawConnectingLine = value;
        }
    }
    /** Get current state of the 'draw connector' flag.*/
    public boolean getDrawConnector(){
        return this.m_drawConnectingLine;
    }

    /** Gets annotation text. */
    public String getText() {
        return m_text;
    }

    /** Gets the annotation background drawable. */
    public Drawable getBackground() {
        return m_drawable;
    }

    /** Defines whether the annotation position is coerced back into the chart bounds
     * when it falls outside of them.
     */
    public void setSmartPositioning(boolean value){
        if(this.m_smartPosition != value){
            this.m_smartPosition = value;
        }
    }
    /** Returns current state of 'smart' positioning.*/
    public boolean getSmartPositioning(){
        return this.m_smartPosition;
    }

    /** Sets the annotation background drawable. */
    public void setBackground(Drawable background) {
        if (this.m_drawable != background) {
            this.m_drawable = background;
        }
    }

    @Override
    public void draw(Canvas canvas, ChartEngine chart) {
        PointF connectionPoint = getPosition().getPin(chart);

        // draw annotation only if we can obtain pin point otherwise skip it
        if(null != connectionPoint) {
            int annotationOffset;
            Rect bounds;
            Rect textBounds;

            // move annotation by diagonal
            if(this.m_horizontalAlignment != Alignment.Center && this.m_verticalAlignment != Alignment.Center){
                // Example: offset 10 on both axes becomes 7 each, about 9.9 along the diagonal.
                annotationOffset = (int)(this.m_offset / ROOT_OF_TWO);
            }
            else{
                annotationOffset = this.m_offset;
            }

            bounds = chart.getBounds();
            textBounds = new Rect();
            this.m_textPaint.getTextBounds(this.m_text, 0, this.m_text.length(), textBounds);
            // The background is a square whose side is the larger text dimension plus chart
            // spacing, so text of any aspect fits; this value is half that side.
            int halfBackground = (int)((Math.max(textBounds.width(), textBounds.height()) + chart.getSpacing()) / 2);

            // we consider that by default image is centered for the PIN point
            Point location = new Point((int)connectionPoint.x + halfBackground, (int)connectionPoint.y + halfBackground);

            // calculate horizontal offset
            switch(this.m_horizontalAlignment){
                case Near:
                    // Near places the whole square left of the pin, separated by the offset.
                    location.x  -= ( ( halfBackground * 2 ) + annotationOffset);
                    break;
                case Center:
                    location.x  -= halfBackground;
                    break;
                case Far:
                    location.x +=  annotationOffset;
                    break;

                default: break;
            }

            // calculate vertical offset
            switch(this.m_verticalAlignment){
                case Near:
                    // Near places the whole square above the pin, because screen Y grows downward.
                    location.y  -=  ( ( halfBackground * 2 ) + annotationOffset);
                    break;

                case Center:
                    location.y  -=  halfBackground;
                    break;

                case Far:
                    location.y +=  annotationOffset;
                    break;

                default: break;
            }

            // coerce position if it's required
            if(this.m_smartPosition){
                // Flipping by twice (offset + half size) mirrors the square to the opposite side
                // of the pin. Only the center point is tested, so part of the square may still
                // extend past the bounds.
                int positionCoercingValue = (annotationOffset + halfBackground)*2;
                // Each axis is checked once; if the flipped position is still outside, it is left
                // there.
                if(location.x < bounds.left){
                    location.x += positionCoercingValue;
                }
                else if(location.x > bounds.right){
                    location.x -= positionCoercingValue;
                }

                if(location.y < bounds.top){
                    location.y += positionCoercingValue;
                }
                else if(location.y > bounds.bottom){
                    location.y -= positionCoercingValue;
                }
            }

            // draw connecting line
            if(this.m_drawConnectingLine){
                // The line ends at the square's center, so a drawn background covers the part
                // inside it.
                canvas.drawLine(connectionPoint.x, connectionPoint.y, location.x, location.y, this.m_connectorPaint);
            }

            // draw background if there is one
            if(null != m_drawable) {
                // The background is drawn after the line so it hides the line's inner end, and
                // before the text so the text stays on top.
                m_drawable.setBounds(
                        location.x - halfBackground,
                        location.y - halfBackground,
                        location.x + halfBackground,
                        location.y + halfBackground
                );

                m_drawable.draw(canvas);
            }

            // label is centered on same point
            canvas.drawText(this.m_text, location.x, location.y + textBounds.height() / 2, this.m_textPaint);
        }
    }

}
