package com.soldario.aiCharts.Base;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * Provide legend items.
 * 
 */
public abstract class LegendItemsProvider {
    /** instance of legend, that should be rendered with this items. */
    protected ChartLegend m_legend;
    /** list of the legend items, which should be rendered. */
    protected final Vector<ChartLegendItem> m_legendItems = new Vector<ChartLegendItem>();
    /** factory used to bind each of the items. */
    protected final IItemBinder<ChartLegendItem> m_itemsFactory;

    /**
     * Instantiates a new Legend Items Provider.
     * 
     * @param itemsFactory
     *            the items factory
     */
    protected LegendItemsProvider(final IItemBinder<ChartLegendItem> itemsFactory) {
        this.m_itemsFactory = itemsFactory;
    }

    /**
     * Fills the <b>m_legendItems</b> with the values
     * 
     * @return list of filled items.
     */
    protected List<ChartLegendItem> getLegendItems() {
        // A null source list leaves the previous items untouched, so the legend keeps showing its
        // last contents.
        final List<?> items = getSourceItems();
        if (null != items) {
            final int size = items.size();
            // Resizing keeps existing items at matching indexes so the binder can reuse them;
            // growing pads with nulls, which the binder turns into new items, and shrinking drops
            // the tail.
            m_legendItems.setSize(size);
            for (int i = 0; i < size; i++) {
                final ChartLegendItem existingItem = m_legendItems.get(i);
                final ChartLegendItem boundItem = m_itemsFactory.bind(items.get(i), existingItem);
                // Every bound item is re-pointed at the current legend, including reused ones and
                // items passed through unchanged.
                boundItem.setLegend(m_legend);
                m_legendItems.set(i, boundItem);
            }
        }

        // The same Vector is returned each call, so callers see later rebinding and clearing in
        // place.
        return this.m_legendItems;
    }

    /**
     * Gets the source objects from which legend items are bound.
     * 
     * @return the source items
     */
    protected List<?> getSourceItems() {
        return null;
    }

    /**
     * Attach this items provider to a legend.
     * 
     * @param legend
     *            the new legend
     */
    /* package */void setLegend(final ChartLegend legend) {
        // Only a switch between two different non-null legends fails; setting the same legend
        // again, or null to detach, is allowed.
        if (this.m_legend != null && legend != null && this.m_legend != legend) {
            throw new InvalidParameterException("Legend is already set.");
        }

        this.m_legend = legend;
        // Cached items belong to the old legend, so they are dropped and rebuilt on the next read.
        this.m_legendItems.clear();
    }

    /**
     * Check if update is needed for this provider
     * 
     * @param dirtyFlags
     *            DirtyFlags
     * @return is we need update
     */
    /* package */boolean needUpdate(final int dirtyFlags) {
        // By default no dirty flag triggers a rebuild; subclasses opt in to specific flag bits.
        return false;
    }

    /**
     * Get Series which corresponds to the Legend instance
     * 
     * @return list of corresponding series
     */
    protected ArrayList<ChartSeries> getCorrespondingSeries() {
        final ArrayList<ChartSeries> seriesCollection = new ArrayList<ChartSeries>();

        // Requires an attached legend; calling this before setLegend throws a
        // NullPointerException.
        for (final ChartSeries series : this.m_legend.getChart().getSeries()) {
            // Series are matched by legend identity, not equality.
            if (series.getLegendInst() == this.m_legend) {
                seriesCollection.add(series);
            }
        }

        return seriesCollection;
    }

    /**
     * group item provider - allow to combine several provider together.
     * 
     */
    public static final class GroupItemsProvider extends LegendItemsProvider {
        /** providers combined by this group. */
        private final LegendItemsProvider[] m_providers;

        public GroupItemsProvider(final LegendItemsProvider... itemProviders) {
            // The group has no binder of its own; it never binds items and only concatenates its
            // children's lists.
            super(null);

            this.m_providers = itemProviders;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        /* package */void setLegend(final ChartLegend legend) {
            // Children are attached after the group, so a child already bound to another legend
            // throws only after the group itself has switched.
            super.setLegend(legend);

            for (final LegendItemsProvider provider : this.m_providers) {
                provider.setLegend(legend);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public List<ChartLegendItem> getLegendItems() {
            // Cleared and rebuilt on every call because the children's item counts can change
            // independently.
            this.m_legendItems.clear();
            for (final LegendItemsProvider provider : this.m_providers) {
                this.m_legendItems.addAll(provider.getLegendItems());
            }

            return this.m_legendItems;
        }
    }

    /**
     * Custom items provider - allow use any custom objects as the source of legend items.
     * 
     */
    public static final class CustomItemsProvider<T> extends LegendItemsProvider {
        /** custom source items; any change invalidates the chart. */
        protected final ChartCollection<T> m_items = new ChartCollection<T>(
                new ChartCollection.IChangeListener<T>() {

                    @Override
                    public void onChanged(final T newItem, final T oldItem, final int index) {
                        // Items may be edited before the provider is attached; then no chart is
                        // invalidated.
                        if (CustomItemsProvider.this.m_legend != null) {
                            CustomItemsProvider.this.m_legend.invalidateChart(true);
                        }
                    }
                });

        /**
         * Instantiates a new Legend Items Provider.
         */
        public CustomItemsProvider() {
            this(null, SeriesLegendItemsBinder.Instance);
        }

        /**
         * Instantiates a new Legend Items Provider.
         * 
         * @param items
         *            list of items
         */
        public CustomItemsProvider(final Collection<T> items) {
            this(items, SeriesLegendItemsBinder.Instance);
        }

        /**
         * Instantiates a new Legend Items Provider.
         * 
         * @param items
         *            list of items
         * @param itemsFactory
         *            the items factory
         */
        public CustomItemsProvider(final Collection<T> items,
                final IItemBinder<ChartLegendItem> itemsFactory) {
            super(itemsFactory);

            if (null != items) {
                // Adding through the collection fires the change listener, but m_legend is still
                // null here, so construction never invalidates.
                this.m_items.addAll(items);
            }
        }

        /**
         * Gets the items.
         * 
         * @return the items
         */
        public List<T> getItems() {
            return this.m_items;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected List<?> getSourceItems() {
            return this.m_items;
        }
    }

    /**
     * Annotation items provider - collect and render annotations.
     * 
     */
    public static final class AnnotationItemsProvider extends LegendItemsProvider {
        /**
         * Instantiates a new AnnotationItemsProvider
         */
        public AnnotationItemsProvider() {
            this(SeriesLegendItemsBinder.Instance);
        }

        /**
         * Instantiates a new AnnotationItemsProvider
         * 
         * @param itemsFactory
         *            the items factory
         */
        public AnnotationItemsProvider(final IItemBinder<ChartLegendItem> itemsFactory) {
            super(itemsFactory);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected List<?> getSourceItems() {
            // Requires an attached legend with a chart.
            return this.m_legend.getChart().getAnnotations();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        /* package */boolean needUpdate(final int dirtyFlags) {
            // Rebuilds only when the 0x200 dirty bit is set.
            return (dirtyFlags & 0x200) == 0x200;
        }
    }

    /**
     * AI Charts. Smart Legend items provider - provide legend items which are corresponding to the current chart series
     * state. When one series - it should show series points, when several - series.
     * 
     */
    public static final class SmartItemsProvider extends LegendItemsProvider {
        /**
         * Instantiates a new SmartItemsProvider
         */
        public SmartItemsProvider() {
            this(SeriesLegendItemsBinder.Instance);
        }

        /**
         * Instantiates a new SmartItemsProvider
         * 
         * @param itemsFactory
         *            the items factory
         */
        public SmartItemsProvider(final IItemBinder<ChartLegendItem> itemsFactory) {
            super(itemsFactory);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected List<?> getSourceItems() {
            final ArrayList<ChartSeries> seriesList = this.getCorrespondingSeries();
            // One series expands into its points, several series list themselves, and none gives
            // null, which keeps the previous items.
            final List<?> items = seriesList.size() == 1 ? seriesList.get(0).getPoints().m_points
                    : (seriesList.size() > 0 ? seriesList : super.getSourceItems());

            return items;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        /* package */boolean needUpdate(final int dirtyFlags) {
            // Rebuilds when either the 0x20 or the 0x10 dirty bit is set, since either can change
            // which branch is taken.
            return (dirtyFlags & 0x20) == 0x20 ||
                    (dirtyFlags & 0x10) == 0x10;
        }
    }

    /**
     * Points items provider - provide legend items which are corresponding to each point in the series.
     * 
     */
    public static final class PointItemsProvider extends LegendItemsProvider {
        /**
         * Instantiates a new PointItemsProvider
         */
        public PointItemsProvider() {
            this(SeriesLegendItemsBinder.Instance);
        }

        /**
         * Instantiates a new PointItemsProvider
         * 
         * @param itemsFactory
         *            the items factory
         */
        public PointItemsProvider(final IItemBinder<ChartLegendItem> itemsFactory) {
            super(itemsFactory);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected List<?> getSourceItems() {
            final ArrayList<ChartPoint> points = new ArrayList<ChartPoint>();
            for (final ChartSeries series : this.getCorrespondingSeries()) {
                // Points of all series are concatenated in series order.
                points.addAll(series.getPoints().m_points);
            }

            return points;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        /* package */boolean needUpdate(final int dirtyFlags) {
            return (dirtyFlags & 0x20) == 0x20 ||
                    (dirtyFlags & 0x10) == 0x10;
        }
    }

    /**
     * Series items provider - provide legend items which are corresponding to each series.
     * 
     */
    public static final class SeriesItemsProvider extends LegendItemsProvider {
        /**
         * Instantiates a new SeriesItemsProvider
         */
        public SeriesItemsProvider() {
            this(SeriesLegendItemsBinder.Instance);
        }

        /**
         * Instantiates a new SeriesItemsProvider
         * 
         * @param itemsFactory
         *            the items factory
         */
        public SeriesItemsProvider(final IItemBinder<ChartLegendItem> itemsFactory) {
            super(itemsFactory);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected List<?> getSourceItems() {
            return getCorrespondingSeries();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        /* package */boolean needUpdate(final int dirtyFlags) {
            return (dirtyFlags & 0x10) == 0x10;
        }
    }
}
