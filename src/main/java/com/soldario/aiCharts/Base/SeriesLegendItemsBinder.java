package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.soldario.aiCharts.Annotations.ChartAnnotation;
import com.soldario.aiCharts.Annotations.ChartDrawableAnnotation;
import com.soldario.aiCharts.Annotations.ChartTextAnnotation;

/**
 * Default legend items factory.
 */
class SeriesLegendItemsBinder implements IItemBinder<ChartLegendItem> {
    /** instance of this class as singleton. */
    public static final SeriesLegendItemsBinder Instance = new SeriesLegendItemsBinder();

    /**
     * Bind a specific value to the target legend item.
     * 
     * @param source
     *            source data converted to the legend item
     * @param target
     *            if it's <b>null</b>, you should create new instance
     * @return the same instance of legend item or created new one
     */
    @Override
    public ChartLegendItem bind(final Object source, final ChartLegendItem target) {
        ChartLegendItem result;

        if (target == null) {
            result = new ChartLegendItem();
        } else {
            // A target that is the source itself keeps its cells, because it will be returned
            // unchanged below.
            if (target != source) {
                target.clearCells();
            }

            result = target;
        }

        // Each branch appends cells, so a reused target must have been cleared above or it would
        // collect duplicates.
        if (source instanceof ChartSeries) {
            final ChartSeries item = (ChartSeries) source;
            result.getCells().add(new SeriesIconCell(item));
            result.addCell(item.getName());
        } else if (source instanceof ChartPoint) {
            final ChartPoint point = (ChartPoint) source;
            result.getCells().add(new SeriesIconCell(point));
            result.addCell(point.getFormatedLabel());
        } else if (source instanceof ChartAnnotation) {
            // Annotations of other kinds add no cells, leaving an empty item.
            if (source instanceof ChartTextAnnotation) {
                final ChartTextAnnotation item = ((ChartTextAnnotation) source);
                result.getCells().add(new TextAnnotationItemCell(item));
                result.addCell(item.getDescription());
            } else if (source instanceof ChartDrawableAnnotation) {
                final ChartDrawableAnnotation item = ((ChartDrawableAnnotation) source);
                result.getCells().add(new DrawableAnnotationItemCell(item));
                result.addCell(item.getDescription());
            }
        } else if (source instanceof ChartLegendItem) {
            // A source that is already a legend item replaces the target, so a passed-in target is
            // cleared and then discarded.
            result = (ChartLegendItem) source;
        } else {
            // Unknown sources fall back to their text; a null source throws here.
            result.addCell(source.toString());
        }

        return result;
    }

    /**
     * Series Icon.
     * 
     */
    static class SeriesIconCell extends ChartLegendItem.Cell {
        /** point whose icon is drawn, or null for a whole series. */
        private ChartPoint m_point;
        /** series whose type draws the icon. */
        private ChartSeries m_series;

        public SeriesIconCell(final ChartSeries item) {
            this.m_series = item;
        }

        public SeriesIconCell(final ChartPoint item) {
            this.m_point = item;
            this.m_series = item.getSeries();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void draw(final Canvas canvas, final Rect targetRect) {
            final int centerX = targetRect.centerX();
            final int centerY = targetRect.centerY();
            // Half the shorter side, so the icon is a square centred in the rectangle.
            final int size = Math.min(targetRect.width(), targetRect.height()) / 2;
            // The caller's rectangle is overwritten in place with the square.
            targetRect.set(centerX - size, centerY - size, centerX + size, centerY + size);
            this.m_series.getType().drawIcon(canvas, targetRect,
                    this.m_point == null ? this.m_series : this.m_point);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void measure(final Point size) {
            // Fixed icon size regardless of series type.
            size.set(10, 10);
        }
    };

    /**
     * Text annotation legend item.
     * 
     */
    static class TextAnnotationItemCell extends ChartLegendItem.Cell {
        /** margin added to the measured text size. */
        private static final int TEXT_MARGIN = 5;
        /** text bounds. */
        private final Rect m_textBounds = new Rect();
        /** annotation shown by this cell. */
        private final ChartTextAnnotation m_annotation;

        public TextAnnotationItemCell(final ChartTextAnnotation annotation) {
            this.m_annotation = annotation;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void draw(final Canvas canvas, final Rect targetRect) {
            new Paint().setAntiAlias(true);

            this.m_annotation.getBackground().setBounds(targetRect);
            this.m_annotation.getBackground().draw(canvas);
            // drawText takes a baseline, so half the measured height moves the text down to look
            // vertically centred; m_textBounds comes from measure, so measure must run first. The
            // trimmed text is drawn, matching what was measured.
            canvas.drawText(trimText(this.m_annotation.getText()), targetRect.centerX(), targetRect.centerY()
                    + this.m_textBounds.height() / 2, this.m_annotation.getTextPaint());
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void measure(final Point size) {
            final String text = trimText(this.m_annotation.getText());
            this.m_annotation.getTextPaint().getTextBounds(text, 0, text.length(), this.m_textBounds);
            // Square cell sized by the longer side of the trimmed text plus the margin, e.g.
            // bounds 12x8 give 17x17.
            final int texrSize = Math.max(this.m_textBounds.height(), this.m_textBounds.width()) + TEXT_MARGIN;
            size.set(texrSize, texrSize);
        }

        /**
         * Trim text to 3 first characters.
         * 
         * @param value
         *            text
         * @return shorted text
         */
        private static String trimText(final String value) {
            // Throws on a null text.
            return value.length() > 3 ? value.substring(0, 3) : value;
        }
    };

    /**
     * Drawable annotation legend item.
     * 
     */
    static class DrawableAnnotationItemCell extends ChartLegendItem.Cell {
        /** item size. */
        private static final int CELL_SIZE = 20;

        /** annotation shown by this cell. */
        private final ChartDrawableAnnotation m_annotation;

        public DrawableAnnotationItemCell(final ChartDrawableAnnotation annotation) {
            this.m_annotation = annotation;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void draw(final Canvas canvas, final Rect targetRect) {
            this.m_annotation.getDrawable().setBounds(targetRect);
            this.m_annotation.getDrawable().draw(canvas);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void measure(final Point size) {
            size.set(CELL_SIZE, CELL_SIZE);
        }
    };
}
