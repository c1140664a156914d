package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;

import com.soldario.aiCharts.Annotations.ChartAnnotation;
import com.soldario.aiCharts.Enums.CoordinateSystem;
import com.soldario.license.LicenseData;
import com.soldario.license.LicenseValidationException;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Chart Model (global properties, series, chart-areas, etc).
 */
public final class ChartEngine extends ChartElement {
	private static final BigInteger PUBLIC_KEY = new BigInteger("-38237767443290929755771687616655737277977834956743494307704555870155716054006743544037283304555584615241993806127994709421477135147530771461994997633532299934072995986298918162581354681925272734592041600130135994547665882750665054120658309628194352216258589390858999311860488408789759026056671788183102167150569419294068756928396724058738844195441371931387699133879215377180487176825476922328184034769552336187655331743854505342292262897346208264084888468117325497242040985285849032686748143684134513248294529307846242039915396219060988924407463879730166318585047206662705346950314366393418640158912074092311413176159543798943661011201179940809082639773663103669108392129315705373038622672942319173523880692859308218090110023561758662274654174550599621506750883780552957564885811488854105994391379388471061606968042246787512924257842574816299500629123923891102008862737863352329250905721949489764713052126930703531783023654218175205011456093167767376625288");
	public static final LicenseData LICENSE = LicenseData.fromPackage(ChartEngine.class, "/assets/license.lic", PUBLIC_KEY);

	public static final int TITLES_LAYOUT = 0;
	public static final int LEGENDS_LAYOUT = 1;
	public static final int AREAS_LAYOUT = 2;

	protected static final int NEED_LAYOUT = 1 << 0;
	protected static final int TITLES_CHANGED = 1 << 7;
	protected static final int LEGENDS_CHANGED = 1 << 8;
	protected static final int AREAS_CHANGED = 1 << 6;
	protected static final int SERIES_CHANGED = 1 << 4;
	protected static final int ANNOTATIONS_CHANGED = 1 << 9;
	protected static final int POINTS_CHANGED = 1 << 5;

	private final Rect m_bounds = new Rect();

	private int m_elemetsSpacing = 10;
	private ChartPalette m_palette;
	private ChartNamedCollection<ChartArea> m_areas = null;
	private ChartNamedCollection<ChartSeries> m_series = null;
	private ChartNamedCollection<ChartLegend> m_legends = null;
	private ChartCollection<ChartTitle> m_titles = null;
	private final ArrayList<IInvalidateListener> m_invalidateListeners = new ArrayList<IInvalidateListener>();
	private final ArrayList<INotificationListener> m_notificationListeners = new ArrayList<INotificationListener>();
	private boolean m_antiAlias;
	private boolean m_autoAlignAreas = true;
	private boolean m_hitTesting;
	private int m_stateFlags;
	protected final Drawable.Callback DrawableCallback = new android.graphics.drawable.Drawable.Callback() {
		// The Handler is bound to the looper of the thread that constructs the engine, so
		// scheduled drawable frames run on that thread.
		private final Handler m_handler = new Handler();

		@Override
		public void invalidateDrawable(Drawable drawable) {
			// A drawable change only needs a repaint, so no layout flag is raised.
			ChartEngine.this.invalidate(0);
		}

		@Override
		public void scheduleDrawable(Drawable drawable, Runnable what, long when) {
			// The drawable is used as the token, so unscheduling removes only that drawable's
			// callbacks.
			m_handler.postAtTime(what, drawable, when);
		}

		@Override
		public void unscheduleDrawable(Drawable drawable, Runnable what) {
			m_handler.removeCallbacks(what, drawable);
		}
	};

	private final ILayout[] m_layouts = new ILayout[3];
	private ChartCollection<ChartAnnotation> m_annotations;

	/**
	 * Default constructor
	 */
	public ChartEngine() {
		// licencing
		validateLicense();

		m_palette = ChartPalette.Rainbow;
		m_antiAlias = true;
		m_hitTesting = false;
		m_stateFlags = 0;

		// build default layout mechanics
		ILayout layout = this.createElementsLayout();
		// Titles and legends share one layout instance. Each call to it shrinks the rectangle it
		// is given, so legends are placed inside whatever space the titles leave.
		m_layouts[TITLES_LAYOUT] = m_layouts[LEGENDS_LAYOUT] = layout;
		m_layouts[AREAS_LAYOUT] = this.createAreasLayout();

		// build collections
		m_areas = new ChartNamedCollection<ChartArea>(new AreasListener(), "_area");
		m_series = new ChartNamedCollection<ChartSeries>(new SeriesListener(), "_series");
		m_legends = new ChartNamedCollection<ChartLegend>(new LegendsListener(), "_legend");
		m_titles = new ChartCollection<ChartTitle>(new ChartCollection.IChangeListener<ChartTitle>() {
			@Override
			public void onChanged(ChartTitle added, ChartTitle removed, int position) {
				if(added != null) {
					added.setChart(ChartEngine.this);
				}

				if(removed != null) {
					removed.setChart(null);
				}

				// Titles take part in docking, so any change needs a new layout.
				ChartEngine.this.notify(TITLES_CHANGED);
				ChartEngine.this.invalidate(NEED_LAYOUT);
			}
		});
		m_annotations = new ChartCollection<ChartAnnotation>(new ChartCollection.IChangeListener<ChartAnnotation>() {
			@Override
			public void onChanged(ChartAnnotation added, ChartAnnotation removed, int position) {
				// Annotation changes only notify listeners. Annotations are drawn last and take no
				// part in layout.
				ChartEngine.this.notify(ANNOTATIONS_CHANGED);
			}
		});
	}

	/**
	 * Constuctor
	 * 
	 * @param res
	 *            The resources object containing the resourceId.
	 * @param resourceId
	 *            The resourceId of the xml layout.
	 */
	public ChartEngine(Resources res, int resourceId) {
		this(res, res.getXml(resourceId));
	}

	/**
	 * Constuctor
	 * 
	 * @param res
	 *            The resources object containing the xml open in parser.
	 * @param parser
	 *            The xml parser open on the wanted chart element.
	 */
	public ChartEngine(Resources res, XmlPullParser parser) {
		this();

		try {
			// skip to the first start tag
			int eventType;
			// Skips the prolog and any other events so that inflation starts at the chart's root
			// element.
			do {
				eventType = parser.next();
			} while(eventType != XmlPullParser.START_TAG);

			this.inflate(this, res, parser);
		} catch(XmlPullParserException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Enable or disable anti-aliasing
	 * 
	 * @param enable
	 *            true or false to enable disable
	 */
	public void setAntiAlias(boolean enable) {
		if(m_antiAlias != enable) {
			m_antiAlias = enable;
			this.invalidate(NEED_LAYOUT);
		}
	}

	/**
	 * Get Anti-aliasing value
	 * 
	 * @return {@code TRUE} if anti-aliasing enabled, otherwise {@code false}
	 */
	public boolean getAntiAlias() {
		return m_antiAlias;
	}

	/**
	 * Get chart areas collection
	 * 
	 * @return The areas collection
	 */
	public ChartNamedCollection<ChartArea> getAreas() {
		return m_areas;
	}

	/**
	 * Get the series collection
	 * 
	 * @return The series collection
	 */
	public ChartNamedCollection<ChartSeries> getSeries() {
		return m_series;
	}

	/**
	 * Get chart legends
	 * 
	 * @return The legend objects
	 */
	public ChartNamedCollection<ChartLegend> getLegends() {
		return m_legends;
	}

	/**
	 * Get chart titles
	 * 
	 * @return The titles collection
	 */
	public ChartCollection<ChartTitle> getTitles() {
		return m_titles;
	}

	/**
	 * Get chart annotations collection
	 * 
	 * @return The annotations collection
	 */
	public ChartCollection<ChartAnnotation> getAnnotations() {
		return m_annotations;
	}

	/**
	 * Set bounding client rectangle which will be positioned on Canvas
	 * 
	 * @param bounds
	 *            Coordinates to set
	 */
	public void setBounds(Rect bounds) {
		m_bounds.set(bounds);
		// Only marks the chart for layout on the next draw. No listener is notified, so the caller
		// must trigger a redraw.
		m_stateFlags |= NEED_LAYOUT;
	}

	/**
	 * Set client Area dimensions to draw
	 * 
	 * @param width
	 *            The client area width to set
	 * @param height
	 *            The client area height to set
	 */
	public void setBounds(int width, int height) {
		m_bounds.set(0, 0, width, height);
		m_stateFlags |= NEED_LAYOUT;
	}

	/**
	 * Returns bounding client rectangle
	 * 
	 * @return Bounding client rectangle
	 */
	public Rect getBounds() {
		return m_bounds;
	}

	/**
	 * Enable or disable HitTest
	 * 
	 * @param enable
	 *            Enable or disable the hit testing
	 */
	public void setHitTestEnabled(boolean enable) {
		if(m_hitTesting != enable) {
			m_hitTesting = enable;
			this.invalidate(0);
		}
	}

	/**
	 * Get HitTest enabled value
	 * 
	 * @return true if HitTest enabled, false if disabled
	 */
	public boolean isHitTestEnabled() {
		return m_hitTesting;
	}

	/**
	 * Set chart palette
	 * 
	 * @param palette
	 *            The palette to set
	 */
	public void setPalette(ChartPalette palette) {
		m_palette = palette;
		this.invalidate(0);
	}

	/**
	 * Get chart palette
	 * 
	 * @return The palette getting
	 */
	public ChartPalette getPalette() {
		return m_palette;
	}

	/**
	 * Set spacing which will be used for elements positioning.
	 * 
	 * @param spacing
	 *            spacing to set
	 */
	public void setSpacing(int spacing) {
		// Does not mark the chart for layout. The new spacing takes effect at the next layout for
		// another reason.
		m_elemetsSpacing = spacing;
	}

	/**
	 * Get spacing which will be used for elements positioning
	 * 
	 * @return The spacing between elements
	 */
	public int getSpacing() {
		return m_elemetsSpacing;
	}

	/**
	 * Get auto align multiple areas on chart.
	 * 
	 * @return The boolean value of the property
	 */
	public boolean getAutoAlignAreas() {
		return m_autoAlignAreas;
	}

	/**
	 * Set auto align multiple areas on chart.
	 * 
	 * @param autoAlignAreas
	 *            The value to set
	 */
	public void setAutoAlignAreas(boolean autoAlignAreas) {
		if(m_autoAlignAreas != autoAlignAreas) {
			m_autoAlignAreas = autoAlignAreas;
			this.invalidate(NEED_LAYOUT);
		}
	}

	/**
	 * Add {@code listener} that receive the invalidate notifications.
	 * 
	 * @param listener
	 *            The listener object to add
	 */
	public void addInvalidateListener(IInvalidateListener listener) {
		m_invalidateListeners.add(listener);
	}

	/**
	 * Remove invalidation listener
	 * 
	 * @param listener
	 *            The listener object to remove
	 */
	public void removeInvalidateListener(IInvalidateListener listener) {
		m_invalidateListeners.remove(listener);
	}

	/**
	 * Add a listener that will be notified when this chart changes.
	 * 
	 * @param listener
	 *            The listener object to add
	 */
	protected void addNotificationListener(INotificationListener listener) {
		m_notificationListeners.add(listener);
	}

	/**
	 * Remove a listener that will be notified when this chart changes.
	 * 
	 * @param listener
	 *            The listener object to remove
	 */
	protected void removeNotificationListener(INotificationListener listener) {
		m_notificationListeners.remove(listener);
	}

	/**
	 * Draw chart
	 * 
	 * @param canvas
	 *            The canvas where drawing
	 */
	public void draw(Canvas canvas) {
		// layout phase
		if((m_stateFlags & NEED_LAYOUT) != 0) {
			this.onLayout(m_bounds.left, m_bounds.top, m_bounds.right, m_bounds.bottom);
		}

		int i, c;

		// Draw all the chart areas
		for(i = 0, c = m_areas.size(); i < c; i++) {
			m_areas.get(i).draw(canvas);
		}

		// Draw the chart legends
		for(i = 0, c = m_legends.size(); i < c; i++) {
			if(m_legends.get(i).isVisible())
				m_legends.get(i).draw(canvas);
		}

		// Draw the chart titles
		for(i = 0, c = m_titles.size(); i < c; i++) {
			if(m_titles.get(i).isVisible())
				m_titles.get(i).draw(canvas);
		}

		// Draw the chart annotations
		for(i = 0, c = m_annotations.size(); i < c; i++) {
			m_annotations.get(i).draw(canvas, this);
		}

		// All state flags are cleared after drawing, including any raised by listeners while
		// drawing was in progress.
		m_stateFlags = 0;
	}

	/**
	 * Hit test given coordinates
	 * 
	 * @param x
	 *            X coord. to test
	 * @param y
	 *            Y coord. to test
	 * @return The list of the hit test result
	 */
	public List<Object> hitTest(int x, int y) {
		ArrayList<Object> result = new ArrayList<Object>();

		// title HitTest
		for(int n = 0, count = m_titles.size(); n < count; n++) {
			// Hits are collected in this order: titles, legends, areas, then each hit area's own
			// results. Visibility is not checked here.
			ChartTitle titles = m_titles.get(n);
			if(titles.getBounds().contains(x, y)) {
				result.add(titles);
			}
		}

		// Legend HitTest
		for(int n = 0, count = m_legends.size(); n < count; n++) {
			ChartLegend legend = m_legends.get(n);
			if(legend.getBounds().contains(x, y)) {
				result.add(legend);
			}
		}

		ChartArea area;
		// Area HitTest
		for(int n = 0, count = m_areas.size(); n < count; n++) {
			area = m_areas.get(n);
			if(area.getBounds().contains(x, y)) {
				result.add(area);

				// An area's inner hits are only gathered when the point lies inside the area's
				// bounds.
				List<Object> areaResult = area.hitTest(x, y);
				result.addAll(areaResult);
			}
		}

		return result;
	}

	/**
	 * Save current chart to a stream as PNG image
	 * 
	 * @param output
	 *            Stream where image will saved
	 */
	public void save(OutputStream output) {
		// The bitmap is sized from the current bounds, so bounds with zero width or height make
		// `Bitmap.createBitmap` throw.
		Bitmap bitmap = Bitmap.createBitmap(m_bounds.width(), m_bounds.height(), Bitmap.Config.ARGB_8888);
		save(bitmap, false);

		bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
	}

	/**
	 * Save current chart to a given Bitmap
	 * 
	 * @param target
	 *            The bitmap to save to
	 * @param doLayout
	 *            do new layouting on bitmap bounds
	 * @see android.graphics.Bitmap
	 */
	public void save(android.graphics.Bitmap target, boolean doLayout) {
		final Canvas canvas = new Canvas(target);
		// Copied before `setBounds` overwrites `m_bounds`, so the on-screen bounds can be restored
		// after drawing.
		final Rect bounds = new Rect(m_bounds);

		if(doLayout) {
			this.setBounds(target.getWidth(), target.getHeight());
		} else {
			// Without a new layout the chart keeps its screen coordinates. Shifting by the bounds
			// origin puts the chart's top-left corner at the bitmap's 0,0.
			canvas.translate(-m_bounds.left, -m_bounds.top);
		}

		this.draw(canvas);

		if(doLayout) {
			this.setBounds(bounds);
		}
	}

	@Override
	protected ChartEngine getChart() {
		return this;
	}

	/**
	 * Layout all client area which used to display this object
	 * 
	 * @param left
	 *            The left position, relative to parent
	 * @param top
	 *            The top position, relative to parent
	 * @param right
	 *            The right position, relative to parent
	 * @param bottom
	 *            The bottom position, relative to parent
	 */
	private void onLayout(int left, int top, int right, int bottom) {
		// calculate the size of the client area
		Rect bounds = new Rect(left, top, right, bottom);
		bounds.inset(m_elemetsSpacing, m_elemetsSpacing);

		// do the layout
		m_layouts[TITLES_LAYOUT].layout(m_titles, bounds);
		m_layouts[LEGENDS_LAYOUT].layout(m_legends, bounds);
		m_layouts[AREAS_LAYOUT].layout(m_areas, bounds);
	}

	protected void invalidate(int reason) {
		// Reasons accumulate until the next draw clears them, so several changes lead to at most
		// one layout.
		m_stateFlags |= reason;

		// notify about specified reason
		for(int i = 0, c = m_notificationListeners.size(); i < c; i++) {
			m_notificationListeners.get(i).onNotify(reason);
		}

		// invalidate
		for(int i = 0, c = m_invalidateListeners.size(); i < c; i++) {
			m_invalidateListeners.get(i).onInvalidate();
		}
	}

	protected void notify(int reason) {
		// notify about specified reason
		for(int i = 0, c = m_notificationListeners.size(); i < c; i++) {
			m_notificationListeners.get(i).onNotify(reason);
		}
	}

	@Override
	protected void inflateAttributes(Resources res, String name, int index, AttributeSet value) {
		if("palette".equalsIgnoreCase(name)) {
			// -1 means the attribute has no resource reference. In that case, or without
			// resources, the palette is left unchanged.
			int resourceId = value.getAttributeResourceValue(index, -1);
			if(resourceId != -1 && res != null) {
				this.setPalette(new ChartPalette(res.getIntArray(resourceId)));
			}
		} else if("spacing".equalsIgnoreCase(name)) {
			// Written directly, so no layout or listener notification is triggered. This is enough
			// during inflation, before the first draw.
			m_elemetsSpacing = value.getAttributeIntValue(index, m_elemetsSpacing);
		}
	}

	@Override
	protected ChartElement inflateBeginTag(String name) {
		// Tags that are not recognised return null.
		ChartElement child = null;

		if("area".equalsIgnoreCase(name)) {
			child = new ChartArea();
			m_areas.add((ChartArea) child);
		} else if("legend".equalsIgnoreCase(name)) {
			// Legends inflated from XML get the smart item provider.
			child = new ChartLegend(new LegendItemsProvider.SmartItemsProvider());
			m_legends.add((ChartLegend) child);
		} else if("series".equalsIgnoreCase(name)) {
			child = new ChartSeries();
			m_series.add((ChartSeries) child);
		} else if("title".equalsIgnoreCase(name)) {
			child = new ChartTitle();
			m_titles.add((ChartTitle) child);
		}

		return child;
	}

	/**
	 * Create MVC creator for elements layout
	 * 
	 * @return The layout instance
	 */
	private ILayout createElementsLayout() {
		return new ILayout() {
			@Override
			public void layout(List<? extends IElement> elements, Rect bounds) {
				final int spacing = m_elemetsSpacing;
				final int grossWidth = bounds.width(), grossHeight = bounds.height();
				final Rect clientRect = new Rect();
				final Point desiredSize = new Point();
				final int count = elements.size();
				ChartLayoutElement element;

				for(int n = 0; n < count; n++) {
					element = (ChartLayoutElement) elements.get(n);

					if(element.isVisible()) {
						clientRect.set(bounds);
						// Each element is measured against the gross size of the whole client
						// area, not against the space left by earlier elements.
						desiredSize.set(grossWidth, grossHeight);

						// get current element desired size
						element.measure(desiredSize);

						// dock the element to a side and shrink the remaining bounds
						switch(element.getDock()) {
							case Left:
								clientRect.right = bounds.left + desiredSize.x;
								// For example, with left 10, a width of 80 and spacing 10, the
								// element spans 10..90 and the remaining bounds start at 100.
								bounds.left += desiredSize.x + spacing;
								break;

							case Top:
								clientRect.bottom = bounds.top + desiredSize.y;
								bounds.top += desiredSize.y + spacing;
								break;

							case Right:
								clientRect.left = bounds.right - desiredSize.x;
								bounds.right -= desiredSize.x + spacing;
								break;

							case Bottom:
								clientRect.top = bounds.bottom - desiredSize.y;
								bounds.bottom -= desiredSize.y + spacing;
								break;
						}

						// do element layout
						element.layout(clientRect);
					}
				}
			}
		};
	}

	/**
	 * Create MVC creator for areas layout
	 * 
	 * @return The layout instance
	 */
	private ILayout createAreasLayout() {
		return new ILayout() {
			@Override
			public void layout(List<? extends IElement> elements, Rect bounds) {
				// pre-conditions
				final Rect areaRect = new Rect(bounds);
				int n;
				final int count = elements.size();
				if(count == 0) {
					return;
				}

				// Calculate the desired rect of the elements
				final int spacing = m_elemetsSpacing;
				// All areas get the full width and equal heights, with `spacing` between them. For
				// example, height 400, spacing 10 and 3 areas give freeHeight 380 and height 126.
				// The 2 pixels left by integer division stay unused at the bottom.
				final int freeHeight = bounds.height() - spacing * (count - 1);
				final int height = freeHeight / count;

				// area position
				ChartArea area;
				for(n = 0; n < count; n++) {
					area = (ChartArea) elements.get(n);
					areaRect.bottom = areaRect.top + height;

					// Areas that are not auto-laid-out keep their own bounds but still use up a
					// slot, so the other areas do not move.
					if(area.isAutoLayout()) {
						area.layout(areaRect);
					}

					areaRect.top += height + spacing;
				}

				// auto-align if needed
				if(m_autoAlignAreas && elements.size() > 1) {
					// This is in area-relative coordinates. It starts as the full width so that
					// the max and min below can only narrow it.
					final Rect maxBounds = new Rect(0, 0, bounds.width(), bounds.height());
					final Rect areaPadding = new Rect();

					// establish max bounds
					for(n = 0; n < count; n++) {
						area = (ChartArea) elements.get(n);
						// Series bounds are read next, so the area's layout must be up to date
						// first.
						area.ensureLayout();

						if(area.isAutoLayout() && area.getCoordinateSystem() == CoordinateSystem.Cartesian) {
							areaPadding.set(area.getSeriesBounds());
							// Converts the series rectangle to an offset from the area's own
							// top-left corner, so areas at different positions can be compared.
							areaPadding.offset(-area.getBounds().left, -area.getBounds().top);

							// The largest left inset and the smallest right edge win. For example,
							// insets of 40 and 55 give a shared left of 55, so every plot starts
							// at the same x.
							maxBounds.left = Math.max(maxBounds.left, areaPadding.left);
							maxBounds.right = Math.min(maxBounds.right, areaPadding.right);
						}
					}

					// align
					for(n = 0; n < count; n++) {
						area = (ChartArea) elements.get(n);
						if(area.isAutoLayout() && area.getCoordinateSystem() == CoordinateSystem.Cartesian) {
							areaPadding.set(area.getSeriesBounds());
							// Converts the shared relative edges back to absolute coordinates for
							// this area. Top and bottom stay as the area computed them.
							areaPadding.left = area.getBounds().left + maxBounds.left;
							areaPadding.right = area.getBounds().left + maxBounds.right;

							area.doLayout(areaPadding);
						}
					}
				}

				// The areas take all remaining space, so the rectangle is emptied to show that
				// nothing is left for any later layout.
				bounds.setEmpty();
			}
		};
	}

	/**
	 * validate chart license and throw appropriate exception if needed
	 */
	private static void validateLicense() throws LicenseValidationException {
		if(!ChartEngine.LICENSE.isValid() && ChartEngine.LICENSE != null) {
			if(ChartEngine.LICENSE.isExpired()) {
				throw new LicenseValidationException("License is expired.");
			} else {
				throw new LicenseValidationException("License is not valid.");
			}
		}
	}

	/**
	 * Listener that receive Areas collection changed events.
	 */
	private class AreasListener implements ChartCollection.IChangeListener<ChartArea> {
		@Override
		public void onChanged(ChartArea added, ChartArea removed, int position) {
			// The engine owns its elements: adding one attaches it to this chart, and removing one
			// detaches it.
			if(added != null) {
				added.setChart(ChartEngine.this);
			}

			if(removed != null) {
				removed.setChart(null);
			}

			// Adding or removing an area changes how the height is split, so a new layout is
			// needed.
			ChartEngine.this.invalidate(NEED_LAYOUT);
			ChartEngine.this.notify(AREAS_CHANGED);
		}
	}

	/**
	 * Listener that receive SERIES collection changed events.
	 */
	private class SeriesListener implements ChartCollection.IChangeListener<ChartSeries> {
		@Override
		public void onChanged(ChartSeries added, ChartSeries removed, int position) {
			if(added != null) {
				added.setChart(ChartEngine.this);
			}

			if(removed != null) {
				removed.setChart(null);
			}

			// Series changes only notify listeners. They do not redraw or relayout by themselves.
			ChartEngine.this.notify(SERIES_CHANGED);
		}
	}

	/**
	 * Listener that receive LEGENDS collection changed events.
	 */
	private class LegendsListener implements ChartCollection.IChangeListener<ChartLegend> {
		@Override
		public void onChanged(ChartLegend added, ChartLegend removed, int position) {
			if(added != null) {
				added.setChart(ChartEngine.this);
			}

			if(removed != null) {
				removed.setChart(null);
			}

			// Legends dock like titles, so any change needs a new layout.
			ChartEngine.this.invalidate(NEED_LAYOUT);
			ChartEngine.this.notify(LEGENDS_CHANGED);
		}
	}
}
