package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.soldario.aiCharts.Enums.CoordinateSystem;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

//region .: Class Description :.
/**
 * 2D area in chart used to draw 2D chart series
 * 
 * Also defines number of axis to draw a series
 * 
 * When series uses other than 2D coordinates this class will understand that
 * and place axis accordingly.
 * 
 * {@link ChartAxis}
 */
public final class ChartArea extends ChartElement implements INamedChartItem, ILayout.IElement {
    //region .: Fields and Properties :.
    
    /** The m_name. */
    private String     m_name         = null;
    
    /** The m_default x axis. */
    private ChartAxis  m_defaultXAxis = null;
    
    /** The m_default y axis. */
    private ChartAxis  m_defaultYAxis = null;
    
    /** The m_all axes. */
    private ChartCollection<ChartAxis> m_allAxes = null;             // IMPLEMENT: implement custom collection to hide duplicates and theme status
                                                                     
    /** The m_background. */
    private Drawable   m_background   = null;                        // to draw background for the whole area
    
    /** The m_grid background. */
    private Drawable   m_gridBackground;                             // to draw background for the axes grid area only

    /** primary series that defines the coordinate system of this area. */
    protected ChartSeries m_primarySeries = null;                        // first series rendered in this area
    
    /** The m_visible series. */
    protected final ArrayList<ChartSeries> m_visibleSeries = new ArrayList<ChartSeries>();
    
    /** The m_auto layout. */
    private boolean    m_autoLayout   = true;
    
    /** The m_bounds. */
    private final Rect m_bounds       = new Rect();                  // external size of the chart area
    
    /** The m_series bounds. */
    private final Rect m_seriesBounds = new Rect(0,0,0,0);       // internal size of the chart area that is always decreases with axises 
    
    /** The m_should refresh. */
    private boolean    m_shouldRefresh= true;
    
    /** The m_need layout. */
    private boolean    m_needLayout   = true;
    
    /** The m_updating. */
    private boolean    m_updating     = false;
    
    /** The m_chart. */
    private ChartEngine m_chart        = null; 
    
    /** The Regions. */
    protected final Hashtable<Region, Object> Regions = new Hashtable<Region, Object>();
    
    //endregion
    
    //region .: Constructors and Initializers :.
    
    /**
     * Instantiates a new chart area.
     *
     * @param xAxis the x axis
     * @param yAxis the y axis
     */
    public ChartArea(final ChartAxis xAxis, final ChartAxis yAxis){
        // The listener keeps each axis's area back-reference in step with membership: adding an
        // axis attaches it to this area, and removing one detaches it.
        this.m_allAxes = new ChartCollection<ChartAxis>(new ChartCollection.IChangeListener<ChartAxis>() {
            @Override
            public void onChanged(final ChartAxis added, final ChartAxis removed, final int index) {
                if ( added != null ) {
                    added.setArea(ChartArea.this);
                }
                
                if ( removed != null ) {
                    removed.setArea(null);
                }
            }            
        });
        this.m_defaultXAxis = xAxis;
        this.m_defaultYAxis = yAxis;      
        // The default axes go through the collection so the listener attaches them. Collection
        // order is the order used for measuring, laying out and drawing axes.
        this.m_allAxes.add(this.m_defaultXAxis);
        this.m_allAxes.add(this.m_defaultYAxis);
    }

    /**
     * Instantiates a new chart area.
     */
    public ChartArea() {
    	// By default the X axis sits at the bottom and the Y axis at the left.
    	this(new ChartAxis(ChartAxis.Position.Bottom), new ChartAxis(ChartAxis.Position.Left));
    }
    
    /**
     * Instantiates a new chart area.
     *
     * @param name the name
     */
    public ChartArea(final String name) {
    	this();        
        this.setName(name);
    }
    
    //endregion
    
    //region .: Protected API :.
    
    /**
     * Gets the name.
     *
     * @return the name
     */
    @Override
    public String getName(){
        return this.m_name;
    }
        
    /**
     * Sets the name.
     *
     * @param name the new name
     */
    @Override
    public void setName(final String name){
        // The name is checked against other areas only when this area belongs to a chart. Before
        // that, any name is accepted.
        if ( this.m_chart != null ){
            m_chart.getAreas().validateName(name);
        }
        
        this.m_name = name;
        invalidate(true);
    }
    
    /**
     * Sets the grid background. this drawable is rendered on the series area after primary background of the area.
     *
     * @param drawable background to render
     */
    public void setGridBackground( final Drawable drawable){
    	m_gridBackground = drawable;
    }
    
    /**
     * Gets the grid background.
     *
     * @return the grid background
     */
    public Drawable getGridBackground(){
    	return m_gridBackground;
    }
    
    /**
     * Sets the background. this alias for ChartArea.setGridBackground(Drawable)
     *
     * @param drawable the new background
     * @see ChartArea#setGridBackground(Drawable)
     */
    public void setBackground( final Drawable drawable) {
        this.m_gridBackground = drawable;
    }
    
    /**
     * Gets the background.
     *
     * @return the background
     */
    public Drawable getBackground(){
        return this.m_gridBackground;
    }
    
    /**
     * Gets the default x axis.
     *
     * @return the default x axis
     */
    public ChartAxis getDefaultXAxis(){
        return this.m_defaultXAxis;
    }
    
    /**
     * Sets the default x axis.
     *
     * @param axis the new default x axis
     */
    public void setDefaultXAxis(final ChartAxis axis) {
        this.m_defaultXAxis = axis;
    }
    
    /**
     * Gets the default y axis.
     *
     * @return the default y axis
     */
    public ChartAxis getDefaultYAxis() {
        return this.m_defaultYAxis;
    }
    
    /**
     * Sets the default y axis.
     *
     * @param axis the new default y axis
     */
    public void setDefaultYAxis(final ChartAxis axis) {
        this.m_defaultYAxis = axis;
    }
    
    /**
     * Gets the bounds of area inside the engine.
     *
     * @return the bounds
     */
    public Rect getBounds() {
        return this.m_bounds;
    }
    
    /**
     * Gets the bounds of the series area.
     *
     * @return the series bounds
     */
    public Rect getSeriesBounds() {
        // Series bounds are only valid after any pending refresh and measure have run, so they are
        // settled here first.
        ensureLayout();
        
        return this.m_seriesBounds;
    }
    
    /**
     * Sets the bounds.
     *
     * @param rect the new bounds
     */
    public void setBounds(final Rect rect) {
        // A null rect switches back to auto layout and leaves the current bounds as they are. A
        // non-null rect fixes the bounds and turns auto layout off.
        if ( rect == null) {
            this.m_autoLayout = true;
        } else {
            layout(rect);
            this.m_autoLayout = false;
        }
        
        if ( this.m_chart != null){
            this.m_chart.invalidate(1);
        }
    }
    
    /**
     * Gets the axes that belong to this area.
     *
     * @return the x axes
     */
    public List<ChartAxis> getAxes(){
        return this.m_allAxes;            
    }
    
    /**
     * Gets the coordinate system that is required by series in this area.
     *
     * @return the required coordinate system
     */
    public CoordinateSystem getCoordinateSystem() {
        // An area with no series assigned reports None.
        return this.m_primarySeries == null ? CoordinateSystem.None : this.m_primarySeries.getType().getRequiredCoordinateSystem();
    }
    
    //endregion
    
    //region .: IChartElement Implementation :.

    /**
     * Layout the chart area.
     *
     * @param rect the rect
     */
    @Override
    public void layout(final Rect rect) {
        // This only records the bounds and marks layout as stale. Measuring is deferred to
        // ensureLayout.
        this.m_bounds.set(rect);
        this.m_needLayout = true;
    }
    
    /**
     * Measures the element with given boundaries.
     *
     * @param inOutSize the in out size
     */
    @Override
    public void measure(final Point inOutSize ){
        //TODO: implement IElement.Measure for ChartArea
    }
    
    //TODO: clarify the notion of this property in context of new LAYOUT or Update algorithm
    /**
     * isAutoLayout.
     * @return true if ChartArea has auto layout
     */
    protected boolean isAutoLayout(){
        return this.m_autoLayout;
    }
    
    /**
     * Draw the 2D area of chart including axes ( and optionally all series ).
     *
     * @param canvas the canvas
     */
    public void draw(final Canvas canvas){

        // Drawing reads m_seriesBounds, so layout must be settled first.
        ensureLayout();
        // Regions are rebuilt on every draw, so hitTest only sees regions from the most recent
        // frame.
        this.Regions.clear();
               
        if ( this.m_background != null ) {
            this.m_background.setBounds(this.m_bounds);
            this.m_background.draw(canvas);
        }
        
        if ( this.m_primarySeries != null ) {            

            // Drawing order: area background, grid background, grids, striplines, series, markers,
            // then axes. Later steps paint over earlier ones.
            final CoordinateSystem coordinateSystem = this.m_primarySeries.getType().getRequiredCoordinateSystem();
            final ChartCollection<ChartAxis> axes = this.m_allAxes;
            final int axesLength = axes.size();
            
            if ( coordinateSystem == CoordinateSystem.Cartesian ) {
                if ( this.m_gridBackground != null ){
                    this.m_gridBackground.setBounds(m_seriesBounds);
                    this.m_gridBackground.draw(canvas);
                }
                
                for (int i = 0; i < axesLength; i++) {
                    final ChartAxis axis = axes.get(i);
                    if ( axis.getGridVisible()) {
                        axis.drawCartesianGrid(canvas, this.m_seriesBounds); 
                    }
                }
                for (int i = 0; i < axesLength; i++) {
                    final ChartAxis axis = axes.get(i);
                    axis.drawStriplines(canvas, this.m_seriesBounds); 
                }                
            } else if ( coordinateSystem == CoordinateSystem.Polar ) {
                if ( this.m_gridBackground != null ){
                	final Path path = new Path();
                    // The radius is half the shorter side. For example, 300x200 series bounds give
                    // a circle of radius 100.
                    final float side = 0.5f * Math.min(m_seriesBounds.width(), m_seriesBounds.height());
                    path.addCircle(m_seriesBounds.centerX(), m_seriesBounds.centerY(), side, Path.Direction.CW);
                    // Save and restore keep the circular clip limited to the grid background.
                    canvas.save(Canvas.CLIP_SAVE_FLAG);
                    canvas.clipPath(path);
                	this.m_gridBackground.setBounds(m_seriesBounds);
                    this.m_gridBackground.draw(canvas);
                    canvas.restore();
                }
                
                for (int i = 0; i < axesLength; i++) {
                    ChartAxis axis = axes.get(i);
                    if ( axis.getGridVisible()) {
                        axis.drawPolarGrid(canvas, this.m_seriesBounds, axis == this.m_defaultXAxis); 
                    }
                }
            }
            
            final ChartRenderArgs[] args = new ChartRenderArgs[this.m_visibleSeries.size()];
            final int seriesLength = this.m_visibleSeries.size();
            
            for (int i = 0; i < seriesLength; i++) {
                args[i] = ChartRenderArgs.create(canvas, this.m_visibleSeries.get(i), this.m_seriesBounds);
            }
            
            canvas.save(Canvas.CLIP_SAVE_FLAG);
            canvas.clipRect(this.m_seriesBounds);
            
            // Every series is drawn before any markers, so a later series never covers an earlier
            // series' markers.
            for (int i = 0; i < seriesLength; i++) {
                args[i].draw();
            }                                               
            for (int i = 0; i < seriesLength; i++) {
                args[i].drawMarkers();
            }            
            
            // Axes are drawn after the clip is removed, so labels outside the series bounds stay
            // visible.
            canvas.restore();
            
            if ( coordinateSystem == CoordinateSystem.Cartesian ) {
                for (int i = 0; i < axesLength; i++) {
                    ChartAxis axis = axes.get(i);
                    if ( axis.isVisible() ) {
                        axis.drawCartesian(canvas);
                    }
                }
            } else if ( coordinateSystem == CoordinateSystem.Polar ) {
                for (int i = 0; i < axesLength; i++) {
                    ChartAxis axis = axes.get(i);
                    // In polar mode the default X axis is the angular axis. All other axes are
                    // drawn as Cartesian ones.
                    if ( axis == this.m_defaultXAxis ) {
                        if ( axis.isVisible() ) {
                            axis.drawPolar(canvas);
                        }
                    } else {
                        if ( axis.isVisible() ) {
                            axis.drawCartesian(canvas);
                        }                        
                    }
                }
            }
        }    
    }
    
    /**
     * Updates internal structures ( manly series and axes states ).
     */
    public void refresh() {
        
        // Refresh rebuilds the series list from scratch. The first series in chart order that
        // targets this area becomes primary. Later series whose type is incompatible with it are
        // left out and not drawn.
        this.m_primarySeries = null;
        this.m_visibleSeries.clear();
        
        if ( this.m_chart != null ) {            
            final ChartNamedCollection<ChartSeries> seriesList = this.m_chart.getSeries();
            for (int i = 0, length = seriesList.size(); i < length; i++) {
                ChartSeries series = seriesList.get(i);
                if ( series.getAreaInst() ==  this) {
                    if (this.m_primarySeries == null) {
                        this.m_primarySeries = series;
                        this.m_visibleSeries.add(series);
                    } else {
                        if ( series.getType().isCompatible(this.m_primarySeries.getType()) ) {
                            this.m_visibleSeries.add(series);
                        }
                    }
                }
            }
            
            // Ranges are computed only when the primary series needs axes, and only for axes whose
            // scale is automatic.
            if ( this.m_primarySeries!= null && this.m_primarySeries.getType().getRequiredCoordinateSystem() != CoordinateSystem.None ) {

                final ChartCollection<ChartAxis> axes = this.m_allAxes;
                for (int i = 0, length = axes.size(); i < length; i++) {
                    
                    ChartAxis axis = axes.get(i);
                    if ( axis.getScale().isAuto() ) {
                        computeAxisRange(axis);
                    }   
                }    
            }
        }
    }
    
    /**
     * do smart hit test by walking through all objects in area.
     *
     * @param x the x
     * @param y the y
     * @return the list
     */
    protected List<Object> hitTest(final int x, final int y) {
        // IMPROVE: smart hit-test and optimize it for touchpads      
        
        final ArrayList<Object> result = new ArrayList<Object>();
               
        // TEST axes
        if ( getCoordinateSystem() != CoordinateSystem.None) {
            // Axes are hit-tested only when a coordinate system is in use. Axes are listed before
            // series regions, and the regions come in Hashtable order, which is unspecified.
            for(ChartAxis axis : m_allAxes ) {
                
                if ( axis.getBounds().contains(x, y)) {
                    result.add(axis);     
                }                    
            }
        }
        
        // TEST series
        for(Region rgn  : this.Regions.keySet()) {
            if( rgn.contains(x, y) ) {
                result.add(this.Regions.get(rgn));
            }
        }
        
        return result;
    }
    
    //endregion
    
    //region .: Implementation :.
    
    /**
     * Sets the chart instance.
     *
     * @param chart the new chart
     */
    protected void setChart(final ChartEngine chart){
        this.m_chart = chart;
        // A new chart means the area has to be measured again.
        this.m_needLayout = true;        
    }
    
    /**
     * Gets the chart.
     *
     * @return the chart
     */
    @Override
    protected ChartEngine getChart() {
        return this.m_chart;
    }
    
    /**
     * Invalidate the Area and request redraw from chart.
     *
     * @param refreshAxes the refresh axes
     */
    protected void invalidate(final boolean refreshAxes) {
        
        // While ensureLayout runs, m_updating is set, so invalidations raised during measure or
        // layout are ignored and cannot trigger a redraw. The OR keeps flags already pending;
        // passing false never clears them.
        if ( !this.m_updating ){
            this.m_shouldRefresh |= refreshAxes;
            this.m_needLayout    |= refreshAxes;
            if ( this.m_chart != null ){
                this.m_chart.invalidate(0);
            }
        }
    }
    
    /**
     * Do layout of chart ares for the rect area.
     *
     * @param bounds the bounds
     */
    protected void doLayout(final Rect bounds) {
        // This variant uses the given rect as the series bounds directly and skips doMeasure. Axes
        // are then laid out around it.
        ensureRefresh();        
        this.m_seriesBounds.set(bounds);
        doLayout();
    }
    
    /**
     * Ensure that booth ( entire area and series area are updated ). Call Refresh Layout if needed.
     */
    protected void ensureRefresh() {
        if ( this.m_shouldRefresh ){
            refresh();
            this.m_shouldRefresh = false;
        }
    }
    
    /**
     * Ensure that series area is layout. Call DoLayout if needed.
     */
    protected void ensureLayout() {
        ensureRefresh();
        
        // This suppresses invalidate() while axes are measured and laid out.
        this.m_updating = true;
        
        if ( this.m_needLayout ) {
            // With no primary series nothing is measured, yet m_needLayout is still cleared. The
            // series bounds keep their previous value.
            if ( this.m_primarySeries!= null ) {
                
                // check the padding, adjust the bounds!
                Rect bounds = this.m_bounds;
                // The area background's padding shrinks the space given to axes. For example,
                // bounds (0,0,400,300) with padding 10 on every side become (10,10,390,290).
                if ( this.m_background != null ){
                    bounds = new Rect();
                    this.m_background.getPadding(bounds);
                    
                    bounds.left   = m_bounds.left + bounds.left;
                    bounds.top    = m_bounds.top + bounds.top;
                    bounds.right  = m_bounds.right - bounds.right;
                    bounds.bottom = m_bounds.bottom - bounds.bottom;
                }
                // Measure runs before layout so the series bounds are known before axes are placed
                // outward from them.
                doMeasure(bounds.left, bounds.top, bounds.right, bounds.bottom);                
                doLayout();
            }
            
            this.m_needLayout = false;
        }
        
        this.m_updating = false;
    }
    
    //TODO: support INV_TAGS for layout pass
    /**
     * Do measure for each axis. Implemented as have to measure all axis and calculate series area 
     * bounds before doing layout because of inter-dependencies. RELIES-ON: Series Type
     *
     * ATTENTION: NO INVALIDATE FOR ENGINE RENDER
     *
     * @param left the left
     * @param top the top
     * @param right the right
     * @param bottom the bottom
     */
    private void doMeasure(final int left, final int top, final int right, final int bottom ) {
        final CoordinateSystem system = this.m_primarySeries.getType().getRequiredCoordinateSystem();

        int actualLeft = left;
        int actualTop = top;
        int actualRight = right;
        int actualBottom = bottom;        
        
        // Every axis is measured against the full padded size, not against the space left by
        // earlier axes.
        final int width  = right - left;
        final int height = bottom - top;
        
        if ( system == CoordinateSystem.Cartesian ) {

            for(int i = 0, l = this.m_allAxes.size(); i < l; i++) {
                ChartAxis axis = this.m_allAxes.get(i);
                if ( !axis.isVisible() ) {
                    continue;
                }

                // Each side axis pulls that edge of the series bounds inward by its measured size.
                // Axes on the same side stack: two Left axes measuring 30 and 20 move the left
                // edge by 50.
                switch (axis.getPosition()) {
                    case Left: {
                        actualLeft += axis.measureCartesian(width, height);
                        break;
                    }
                    case Top: {
                        actualTop += axis.measureCartesian(width, height);
                        break;
                    }
                    case Right: {
                        actualRight -= axis.measureCartesian(width, height);
                        break;
                    }
                    case Bottom: {
                        actualBottom -= axis.measureCartesian(width, height);
                        break;
                    }

                    // Center axes are measured but take no space from the series bounds.
                    case HorizontalCenter:
                    case VerticalCenter: {
                    	// TODO: refactor to remove stub for axis center
                    	axis.measureCartesian(width, height);
                        break;
                    }
                }
            }

            this.m_seriesBounds.set(actualLeft, actualTop, actualRight, actualBottom);            
        } else if ( system == CoordinateSystem.Polar ) {
            // 1/2 of width and height of entire card
            final int hWidth  = width >> 1;
            final int hHeight = height >> 1;
            
            // center of the card
            final int centerX = left + hWidth;
            final int centerY = top + hHeight;
            
            // maximum valid radius
            int radius = Math.min(hWidth, hHeight);
            
            // measure main ( angular ) axis
            if ( this.m_defaultXAxis.isVisible() ) {
                // A visible angular axis replaces the default radius with its own measured value,
                // which is not clamped to the half size.
                radius = (int)m_defaultXAxis.measurePolar(width, height);
            }

            // other axis are treated like cartesian 
            for (ChartAxis axis : this.m_allAxes) {
                if ( !axis.isVisible() ) {
                    continue;
                }
                if ( axis != this.m_defaultXAxis) {
                    // Radial axes are measured against the half size, because each one spans only
                    // from the center to one edge.
                    axis.measureCartesian(hWidth, hHeight);
                }                
            }            

            // Polar series bounds are always a square centered in the padded area.
            this.m_seriesBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        } else {
            // Without a coordinate system, the series fill the whole padded area.
            this.m_seriesBounds.set(actualLeft, actualTop, actualRight, actualBottom);
        }
    }
    
    //NTH: supports INV_TAGS as much as possible
    /**
     * Do actual layout of ChartArea
     *
     * ATTENTION: NO INVALIDATE FOR ENGINE RENDER
     *
     */
    private void doLayout() {
        // The cursors start at the series bounds and move outward. Each side axis is placed just
        // outside the previous one on that side, so the first axis in collection order sits
        // innermost.
        float actualLeft =   m_seriesBounds.left;
        float actualTop =    m_seriesBounds.top;
        float actualRight =  m_seriesBounds.right;
        float actualBottom = m_seriesBounds.bottom;
        
        final CoordinateSystem system = this.m_primarySeries.getType().getRequiredCoordinateSystem();

        if ( system == CoordinateSystem.Cartesian ) {
            for(int i = 0, l = this.m_allAxes.size(); i < l; i++) {
                ChartAxis axis = this.m_allAxes.get(i);
                if ( !axis.isVisible() ) {
                    continue;
                }

                switch (axis.getPosition()) {
                    case Left: {
                        // This occupies [actualLeft - dimention, actualLeft] and spans the full
                        // series height.
                        axis.layoutCartesian(actualLeft - axis.dimention, m_seriesBounds.top, actualLeft, m_seriesBounds.bottom);
                        actualLeft -= axis.dimention;
                        break;
                    }
                    case Top: {
                        axis.layoutCartesian(m_seriesBounds.left, actualTop - axis.dimention, m_seriesBounds.right, actualTop);
                        actualTop -= axis.dimention;
                        break;
                    }
                    case Right: {
                        axis.layoutCartesian(actualRight, m_seriesBounds.top, actualRight + axis.dimention, m_seriesBounds.bottom);
                        actualRight += axis.dimention;                        
                        break;
                    }
                    case Bottom: {
                        axis.layoutCartesian(m_seriesBounds.left, actualBottom, m_seriesBounds.right, actualBottom + axis.dimention);
                        actualBottom += axis.dimention;
                        break;
                    }
                    case HorizontalCenter:  {
                        // Center axes sit on the middle line of the series bounds and do not move
                        // any cursor.
                        axis.layoutCartesian(m_seriesBounds.left, m_seriesBounds.centerY(), m_seriesBounds.right, m_seriesBounds.centerY() + axis.dimention);                        
                        break;
                    	// TODO: refactor to remove stub for axis center
                    }
                    
                    case VerticalCenter: {
                        axis.layoutCartesian(m_seriesBounds.centerX() - axis.dimention, m_seriesBounds.top, m_seriesBounds.centerX(), m_seriesBounds.bottom);
                        break;
                    	// TODO: refactor to remove stub for axis center
                    }
                }
            }
        } else if ( system == CoordinateSystem.Polar ) {
            // 1/2 of width and height of entire card
            final float hWidth  = (actualRight - actualLeft)/2f;
            final float hHeight = (actualBottom - actualTop)/2f;
            
            // center of the card
            final float centerX = actualLeft + hWidth;
            final float centerY = actualTop + hHeight;
                        
            // layout main ( angular ) axis
            if ( this.m_defaultXAxis.isVisible() ) {
                m_defaultXAxis.layoutPolar(actualLeft, actualTop, actualRight, actualBottom);
            }

            // other axis are treated like cartesian 
            for (ChartAxis axis : this.m_allAxes) {
                if ( !axis.isVisible() ) {
                    continue;
                }
                ChartAxis.Position position = axis.getPosition();
                if ( axis != this.m_defaultXAxis ) {
                    switch (position) {
                        case Left: {
                            // This runs from the top edge down to the center, just left of the
                            // vertical center line.
                            axis.layoutCartesian(centerX - axis.dimention, centerY - hHeight, centerX, centerY);
                            break;
                        }
                        case Top: {
                            axis.layoutCartesian(centerX, centerY - axis.dimention, centerX + hWidth, centerY);
                            break;
                        }
                        case Right: {
                            axis.layoutCartesian(centerX, centerY - hHeight, centerX + axis.dimention, centerY);
                            break;
                        }
                        case Bottom: {
                            // This runs from the center to the right edge, just below the
                            // horizontal center line.
                            axis.layoutCartesian(centerX, centerY, centerX + hWidth, centerY + axis.dimention);
                            break;
                        }                                
                    }
                }
            }
        }
    }
        
    /**
     * Try to compute new axis and legend values. Have to use series & other elements. May be it's better
     * to make separate phases for that ?
     *
     * @param axis the axis
     */
    private void computeAxisRange(final ChartAxis axis) {
        // The extreme starting values let the first range found replace both bounds. If no series
        // uses this axis, min stays above max.
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        DoubleRange tempRange = null;

        final ArrayList<ChartSeries> series = this.m_visibleSeries;
        for (int i = 0, length = series.size(); i < length; i++) {
            ChartSeries ser = series.get(i);
            
            // The X axis is checked first. A series that uses the same axis for X and Y
            // contributes only its X range.
            if ( ser.getActualXAxis() == axis) {
                tempRange = ser.getXRange();
            } else if ( ser.getActualYAxis() == axis) {
                tempRange = ser.getYRange();
            }
            
            if ( tempRange != null) {
                if ( max < tempRange.Maximum ) {
                    max = tempRange.Maximum;
                }
                if ( min > tempRange.Minimum ) {
                    min = tempRange.Minimum;
                }
            }            
        }
        
        // With no data the range falls back to 0..1.
        if ( min > max ) {
            min = 0f;
            max = 1f;
        } else if ( min == max ) {
            min -= 0.5d;
            max += 0.5d;
        }
        
        axis.getScale().computeRange(min, max);
    }

    /**
     * Inflate begin tag.
     *
     * @param tagName the tag name
     * @return the base object
     */
    @Override
    protected ChartElement inflateBeginTag(String tagName) {
        // Tag names match case-insensitively. Nested tags inflate into the existing default axes,
        // and unknown tags return null.
        if ("area.xaxis".equalsIgnoreCase(tagName)) {
            return this.m_defaultXAxis;
        }

        if ("area.yaxis".equalsIgnoreCase(tagName)) {
            return this.m_defaultYAxis;
        }

        return null;
    }        

    /**
     * Inflate attributes.
     *
     * @param res the res
     * @param name the name
     * @param index the index
     * @param attrs the attrs
     */
    @Override
    protected void inflateAttributes(Resources res, String name, int index, AttributeSet attrs) {
        if ("name".equalsIgnoreCase(name)) {
            // The name is stored directly, skipping the validation and invalidation done by
            // setName.
            this.m_name = attrs.getAttributeValue(index);
            return;
        }
        
        if ("grid".equalsIgnoreCase(name)) {
            // A result of -1 means no resource reference. Resources are loaded only when res is
            // available.
            int backId = attrs.getAttributeResourceValue(index, -1);
            if (backId != -1 && res != null) {
                this.m_gridBackground = res.getDrawable(backId);
            }
        } else if ("background".equalsIgnoreCase(name)) {
            int backId = attrs.getAttributeResourceValue(index, -1);
            if (backId != -1 && res != null) {
                this.m_background = res.getDrawable(backId);
            }
        }
    }
    
    //endregion
}
