package com.soldario.aiCharts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.soldario.aiCharts.Base.ChartArea;
import com.soldario.aiCharts.Base.ChartCollection;
import com.soldario.aiCharts.Base.ChartEngine;
import com.soldario.aiCharts.Base.ChartLegend;
import com.soldario.aiCharts.Base.ChartNamedCollection;
import com.soldario.aiCharts.Base.ChartPalette;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ChartTitle;
import com.soldario.aiCharts.Base.IInvalidateListener;
import com.soldario.license.LicenseValidationException;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Contains definition of {@link ChartView}
 */

/**
 * This is a view for displaying charts; It's like a canvas or surface view. Most common usage is to place single chart view at
 * whole activity. This is the actual entry point for the chart engine:
 * 
 * <pre>
 * <code>
 * {@literal //}...
 * {@literal //} setContentView(R.layout.my_activity);
 * {@literal //} ...
 * {@literal //} final ChartView chartView = (ChartView)findViewById(R.id.chart_view_id);
 * {@literal //} chartView.setChart(new ChartEngine());
 * {@literal //} // configure chart here...
 * {@literal //} ...
 * {@literal //}...
 * {@literal //} ...
 * {@literal //} ...
 * </code>
 * </pre>
 * 
 * Google map like panning could added to chart view:
 * 
 * <pre>
 * <code>
 * {@literal //}...
 * chartView.setPanning(ChartView.PANNING_BOTH);
 * {@literal //} ...
 * </code>
 * </pre>
 * 
 * The panning constants already include animated panning; it can also be requested explicitly:
 * 
 * <pre>
 * <code>
 * {@literal //}...
 * chartView.setPanning(ChartView.PANNING_BOTH | ChartGestureListener.ANIMATED_PANNING_FLAG);
 * {@literal //} ...
 * </code>
 * </pre>
 * 
 * Of course you can enable each of axis panning: {@link ChartView#PANNING_HORIZONTAL} or ChartView#PANNING_VERTICAL for details.
 * 
 * It is also possible to handle touch events separately from panning gestures:
 * 
 * <pre>
 * 
 * {@literal //}...
 * final ChartView area = (ChartView) findViewById(R.id.chart);
 * area.setOnTouchListener(new View.OnTouchListener(){
 * 		public boolean onTouch(final View view, final MotionEvent motionEvent){
 * 				{@literal // handle motion event of the chart here...}
 * 
 * 				{@literal // returns true if consumed or false if panning gesture should be tracked.}
 * 				return false;
 * 		}
 * });
 * {@literal //} ...
 * 
 * </pre>
 * 
 * @see com.soldario.aiCharts.Base.ChartEngine ChartEngine class
 * @see ChartGestureListener Gesture Listener
 */
public class ChartView extends View {

	/* constants */

	public static final int PANNING_NONE = ChartGestureListener.NONE_FLAG;

	/**
	 * Every panning constant includes ANIMATED_PANNING_FLAG, so flings animate unless only raw
	 * axis flags are passed.
	 */
	public static final int PANNING_VERTICAL = ChartGestureListener.ANIMATED_PANNING_FLAG | ChartGestureListener.VERTICAL_PANNING_FLAG;

	public static final int PANNING_HORIZONTAL = ChartGestureListener.ANIMATED_PANNING_FLAG | ChartGestureListener.HORIZONTAL_PANNING_FLAG;

	public static final int PANNING_BOTH = ChartGestureListener.ANIMATED_PANNING_FLAG | ChartGestureListener.VERTICAL_PANNING_FLAG | ChartGestureListener.HORIZONTAL_PANNING_FLAG;

	/* members */

	/** Chart to be displayed */
	private ChartEngine m_chart = null; // hold chart instance
	/** Invalidate listener is used to receive repaint events from chart */
	private final IInvalidateListener m_invalidateListener;
	/** Touch events handler */
	private GestureDetector m_gestureDetector; // handle panning
	/** Gesture listener */
	private ChartGestureListener m_gestureListener;
	/** Error toast. */
	private String mErrorToast = null;

	/**
	 * Instantiates a new chart view.
	 * 
	 * @param context
	 *            the application context variable.
	 */
	public ChartView(final Context context) {
		// The AttributeSet cast picks the (Context, AttributeSet) constructor, which is ambiguous
		// with the int overload on a bare null.
		this(context, (AttributeSet) null);
	}

	/**
	 * Instantiates a new chart view.
	 * 
	 * @param context
	 *            the application context variable.
	 * @param attrs
	 *            the xml attributes passed to the each chart view created from xml definition.
	 */
	public ChartView(final Context context, final AttributeSet attrs) {
		// -1 is both the default style and the "no chart XML" value in this chain.
		this(context, attrs, -1);
	}

	/**
	 * Instantiates a new chart view.
	 * 
	 * @param context
	 *            the application context variable.
	 * @param styleId
	 *            the chart xml resource id.
	 */
	public ChartView(final Context context, final int styleId) {
		this(context, null, -1, styleId);
	}

	/**
	 * Instantiates a new chart view.
	 * 
	 * @param context
	 *            the application context variable.
	 * @param attrs
	 *            the xml attributes passed to the each chart view created from xml definition.
	 * @param defStyle
	 *            the style identifier.
	 */
	public ChartView(final Context context, final AttributeSet attrs, final int defStyle) {
		this(context, attrs, defStyle, -1);
	}

	/**
	 * Instantiates a new chart view.
	 * 
	 * @param context
	 *            the application context variable.
	 * @param attrs
	 *            the xml attributes passed to the each chart view created from xml definition.
	 * @param defStyle
	 *            the style identifier.
	 * @param styleId
	 *            the chart xml resource id.
	 */
	private ChartView(final Context context, final AttributeSet attrs, final int defStyle, final int styleId) {
		// The listener is built before any setChart call, because setChart registers it with the
		// engine.
		super(context, attrs, defStyle);

		m_invalidateListener = new IInvalidateListener() {
			@Override
			public void onInvalidate() {
				// repaint whole view
				ChartView.this.invalidate();
			}
		};

		// if we pass as xml, try to read style from xml for chart
		int internalStyleId = attrs == null ? styleId : attrs.getAttributeResourceValue(null, "chart", styleId);

		// if style not found/setted
		if (internalStyleId != -1) {
			// setChart(int) does not declare LicenseValidationException but calls the version that
			// throws it, so the catch applies here too.
			try {
				// read it from xml
				setChart(internalStyleId);
			} catch (final LicenseValidationException e) {
				// The view can't show a toast while it is being constructed, so the message is
				// kept and shown on the first visible window change.
				setErrorToast(e.getMessage());
			}
		} else {
			try {
				// otherwise create it by hand :-D
				setChart(new ChartEngine());
			} catch (final LicenseValidationException e) {
				setErrorToast(e.getMessage());
			}
		}
	}

	/**
	 * Set error toast for future processing.
	 * 
	 * @param errorMessage
	 *            the message
	 */
	private void setErrorToast(final String errorMessage) {
		mErrorToast = errorMessage;
	}

	/**
	 * Add support for some of the axis panning types.
	 * 
	 * Some of possible values: {@code PANNING_VERTICAL, PANNING_HORIZONTAL, PANNING_NONE, PANNING_BOTH} or
	 * {@code ChartGestureListener.ANIMATED_PANNING_FLAG}
	 * 
	 * You can use several of possible options when yoy call this function:
	 * 
	 * {@code ChartView chartView = (ChartView) findViewById(R.id.chart);} <br>
	 * {@code chartView.setPanning(ChartView.PANNING_BOTH | ChartView.PANNING_VERTICAL | ChartGestureListener.ANIMATED_PANNING_FLAG);} <br>
	 * 
	 * @param flags
	 *            flags to enable axis panning/animation.
	 */
	public void setPanning(final int flags) {
		// The detector is created lazily; until setPanning is called, touches go to the default
		// View handling.
		if (m_gestureDetector == null) {
			m_gestureListener = new ChartGestureListener(this);

			m_gestureDetector = new GestureDetector(getContext(), m_gestureListener);
			// Long press is off so that holding still before a drag does not interrupt scrolling.
			m_gestureDetector.setIsLongpressEnabled(false);
		}

		m_gestureListener.setFlags(flags);
	}

	/**
	 * Get currently used chart engine.
	 * 
	 * @return {@link ChartEngine}
	 * @see ChartEngine
	 */
	public ChartEngine getChart() {
		return m_chart;
	}

	/**
	 * Set current chart to this view.
	 * 
	 * @param chart
	 *            a new chart value.
	 * @throws LicenseValidationException
	 *             when the license is not valid
	 */
	public void setChart(final ChartEngine chart) throws LicenseValidationException {
		if (chart == null) {
			throw new NullPointerException("chart");
		}

		// Setting the same engine again does nothing, including the license check.
		if (m_chart != chart) {

			// disconnect invalidate from old chart.
			if (m_chart != null) {
				m_chart.removeInvalidateListener(m_invalidateListener);
			}

			m_chart = chart;

			// This is always true after the null check above.
			if (m_chart != null) {
				m_chart.addInvalidateListener(m_invalidateListener);

				// The listener is attached and the field assigned before the license check, so an
				// invalid license still leaves the engine in place and drawn.
				if (!ChartEngine.LICENSE.isValid()) {
					if (ChartEngine.LICENSE.isExpired()) {
						throw new LicenseValidationException("License is expired.");
					}
					throw new LicenseValidationException("License is not valid.");
				}
			}

			// Layout is requested so that onLayout passes bounds to the new engine.
			requestLayout();
		}
	}

	/**
	 * Create chart from xml style.
	 * 
	 * @param chartStyle
	 *            The style identifier.
	 */
	public void setChart(int chartStyle) {
		final Resources resources = getResources();
		final XmlPullParser parser = resources.getXml(chartStyle);

		setChart(new ChartEngine(resources, parser));
	}

	/**
	 * Get palette from current chart.
	 * 
	 * @return {@link ChartPalette}
	 * @see ChartPalette
	 */
	public ChartPalette getPalette() {
		return m_chart != null ? m_chart.getPalette() : null;
	}

	/**
	 * Set palette for current chart.
	 * 
	 * @param palette
	 *            a new palette value.
	 */
	public void setPalette(final ChartPalette palette) {
		if (m_chart != null) {
			m_chart.setPalette(palette);
		}
	}

	/**
	 * Enable feature of reverse hit test. In this case we can get renderers and other data from absolute or relative coordinate.
	 * 
	 * @param value
	 *            a new value to the hit test enable flag.
	 * @see ChartEngine ChartEngine hitTest method.
	 */
	public void setHitTestEnabled(boolean value) {
		if (m_chart != null) {
			m_chart.setHitTestEnabled(value);
		}
	}

	/**
	 * Get hit test enabled state.
	 * 
	 * @return true, if hit test is enabled.
	 */
	public boolean isHitTestEnabled() {
		return m_chart != null ? m_chart.isHitTestEnabled() : false;
	}

	/**
	 * Hit test of element.
	 * 
	 * @param x
	 *            The horizontal coordinate
	 * @param y
	 *            The vertical coordinate
	 * @return {@code List<Object>}
	 * @see ChartEngine#hitTest(int, int)
	 * @see ChartEngine Method of chart engine.
	 */
	public List<Object> hitTest(final int x, final int y) {
		return m_chart != null ? m_chart.hitTest(x, y) : null;
	}

	/**
	 * Add new area to current chart
	 * 
	 * @return {@link com.soldario.aiCharts.Base.ChartArea ChartArea}
	 */
	public ChartArea addArea() {
		ChartArea result = null;
		if (m_chart != null) {
			result = new ChartArea();

			m_chart.getAreas().add(result);
		}
		return result;
	}

	/**
	 * Get areas collection from chart.
	 * 
	 * @return {@link com.soldario.aiCharts.Base.ChartCollection ChartCollection}
	 * @see ChartArea
	 */
	public ChartCollection<ChartArea> getAreas() {
		return m_chart != null ? m_chart.getAreas() : null;
	}

	/**
	 * Get series collection from chart.
	 * 
	 * @return {@link com.soldario.aiCharts.Base.ChartNamedCollection ChartNamedCollection}
	 * @see ChartSeries
	 */
	public ChartNamedCollection<ChartSeries> getSeries() {
		return m_chart != null ? m_chart.getSeries() : null;
	}

	/**
	 * Get legends collection from chart.
	 * 
	 * @return {@link com.soldario.aiCharts.Base.ChartCollection ChartCollection}
	 * @see ChartLegend
	 */
	public ChartCollection<ChartLegend> getLegends() {
		return m_chart != null ? m_chart.getLegends() : null;
	}

	/**
	 * Get titles collection from chart.
	 * 
	 * @return {@link com.soldario.aiCharts.Base.ChartCollection ChartCollection}
	 * @see ChartTitle
	 */
	public ChartCollection<ChartTitle> getTitles() {
		return m_chart != null ? m_chart.getTitles() : null;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Once panning is set up, every touch goes only to the gesture detector and View's own
		// handling such as clicks is skipped.
		return m_gestureDetector != null ? m_gestureDetector.onTouchEvent(event) : super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		if (m_chart != null) {
			m_chart.draw(canvas);
		}
		super.onDraw(canvas);
	}

	/**
	 * Update chart bounds from the view size minus padding.
	 */
	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {

		if (m_chart != null) {
			// Bounds are in view coordinates starting at 0,0; the left and top of the layout only
			// give the size.
			final Rect bounds = new Rect(0, 0, right - left, bottom - top);

			// Padding is taken out so the chart draws inside it; large padding can make the
			// rectangle empty or inverted.
			bounds.left += getPaddingLeft();
			bounds.top += getPaddingTop();
			bounds.right -= getPaddingRight();
			bounds.bottom -= getPaddingBottom();

			m_chart.setBounds(bounds);
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onWindowVisibilityChanged(final int visibility) {
		super.onWindowVisibilityChanged(visibility);

		// if visible and we have an error, display error toast
		if (visibility == VISIBLE && !TextUtils.isEmpty(mErrorToast)) {
			final Context context = getContext();
			final int duration = Toast.LENGTH_LONG;

			final Toast toast = Toast.makeText(context, mErrorToast, duration);
			toast.show();
		}
	}
}
