package syrerix.views;

import ic.doc.ltsa.lts.CompactState;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import syrerix.editors.MultiPageEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * Draws mach with its states on one line, left to right: forward transitions arc above the line,
 * back transitions below it, self-loops sit on top of their state. Sizes below are in drawing
 * units, which zoom turns into pixels (the font scales with them).
 */
public class DrawCanvas extends Canvas {

	static final int R = 16; // state radius
	/**
	 * 8² + 14² = 260, close to 16², so arc ends touch the circle.
	 */
	static final int OFF = 8, RISE = 14; // arc ends: R/2 from the centre, on the circle
	static final int MARGIN = 40;
	/**
	 * Each zoom step multiplies or divides by 1.25, so one step in and one out give the same zoom.
	 */
	static final double ZOOM_STEP = 1.25;

	public CompactState mach;

	public MultiPageEditor mpe;

	public Point origin = new Point(0, 0);

	double zoom = 1;

	int hSpace = 80, vSpace = 30;

	int lineHeight;

	// set by extent(): the drawing's reach above and below the states' line, and whether ERROR
	// is a target
	int up, down;

	boolean error;

	public DrawCanvas(Composite parent) {
		// These styles create the two scroll bars used below.
		super(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		final ScrollBar hBar = getHorizontalBar();
		final ScrollBar vBar = getVerticalBar();
		hBar.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				int hSelection = hBar.getSelection();
				// The shift from the old origin to the new one. For example, origin.x -40 and selection
				// 100 give -100 - (-40) = -60.
				int destX = -hSelection - origin.x;
				Rectangle rect = getClientArea();

				// false scrolls only this canvas, not its children; the exposed strip is repainted
				// by paint.
				scroll(destX, 0, 0, 0, rect.width, rect.height, false);
				// Updated after scrolling because destX depends on the old origin. Origin is the negated
				// scrollbar position.
				origin.x = -hSelection;
			}
		});
		vBar.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				int vSelection = vBar.getSelection();
				// The shift from the old origin to the new one. For example, origin.y -40 and selection
				// 100 give -60.
				int destY = -vSelection - origin.y;
				Rectangle rect = getClientArea();

				scroll(0, destY, 0, 0, rect.width, rect.height, false);
				// Updated after scrolling because destY depends on the old origin. Origin is the negated
				// scrollbar position.
				origin.y = -vSelection;
			}
		});
		addControlListener(new ControlAdapter() {
			/**
			 * Resize events are received and ignored.
			 */
			public void controlResized(ControlEvent event) {
			}
		});
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				paint(e.gc);
			}
		});
		GC gc = new GC(this);
		// Measured once at zoom 1, so lineHeight is in drawing units like the rest of extent.
		lineHeight = gc.getFontMetrics().getHeight();
		gc.dispose();
	}

	public void zoomIn() {
		zoom *= ZOOM_STEP;
		changed();
	}

	public void zoomOut() {
		zoom /= ZOOM_STEP;
		changed();
	}

	public void fitCanvas() {
		Point size = extent();
		Rectangle client = getClientArea();
		// Scales so the whole drawing fits both ways: client 400x300 and size 800x200 give
		// min(0.5, 1.5) = 0.5. The size is at least 112 each way, so no division by zero.
		zoom = Math.min((double) client.width / size.x, (double) client.height / size.y);
		changed();
	}

	/**
	 * Sets the spacing between states and between arcs; the zoom is kept. stretch is not used:
	 * the only caller ("original") passes true.
	 */
	public void setStretch(boolean stretch, int horizontal, int vertical) {
		hSpace = horizontal;
		vSpace = vertical;
		changed();
	}

	public void stretchHorizontal(int step) {
		hSpace += step;
		changed();
	}

	public void stretchVertical(int step) {
		vSpace += step;
		changed();
	}

	void changed() {
		// Bars first, so the origin matches the new size before painting.
		updateBars();
		redraw();
	}

	/**
	 * Matches the scroll bars to the drawing's size in pixels; the bars keep their selection
	 * within range, and origin follows it.
	 */
	void updateBars() {
		Point size = extent();
		Rectangle client = getClientArea();
		int width = (int) Math.round(size.x * zoom);
		int height = (int) Math.round(size.y * zoom);
		ScrollBar hBar = getHorizontalBar();
		ScrollBar vBar = getVerticalBar();
		hBar.setMaximum(width);
		// The thumb is capped at the drawing's width, so a small drawing fills the whole bar.
		hBar.setThumb(Math.min(width, client.width));
		vBar.setMaximum(height);
		vBar.setThumb(Math.min(height, client.height));
		// Read back after the bars have been resized, as the selection may be pulled into the new
		// range.
		origin.x = -hBar.getSelection();
		origin.y = -vBar.getSelection();
	}

	// ERROR is drawn right of the last state.
	int column(int state) {
		return state == CompactState.ERROR ? mach.maxStates : state;
	}

	/** mach's transitions by (source, target), their labels one a line. */
	Map edges() {
		Map edges = new LinkedHashMap();
		for (int s = 0; s < mach.states.length; s++) {
			// Each row holds pairs (action index, target): {3, 5, 1, 0} is action 3 to state 5 and
			// action 1 to state 0.
			for (int i = 0; i < mach.states[s].length; i += 2) {
				// Point compares by x and y, so all transitions between the same two states merge
				// into one edge with newline-joined labels. LinkedHashMap keeps the drawing order
				// stable.
				Point key = new Point(s, mach.states[s][i + 1]);
				String label = mach.alphabet[mach.states[s][i]];
				String old = (String) edges.get(key);
				edges.put(key, old == null ? label : old + "\n" + label);
			}
		}
		return edges;
	}

	/** How far an edge's arc or loop rises above, or sinks below, the states' centres. */
	int bow(Point edge) {
		// State 1 to state 4 with vSpace 30 gives 3 * 30 = 90.
		return edge.x == edge.y ? R : Math.abs(column(edge.y) - column(edge.x)) * vSpace;
	}

	/** The drawing's size in drawing units; also sets up, down and error. */
	Point extent() {
		up = down = R;
		error = false;
		int columns = 0;
		if (mach != null) {
			Map edges = edges();
			for (Iterator it = edges.keySet().iterator(); it.hasNext();) {
				Point edge = (Point) it.next();
				// Arc plus its labels above the line: bow 90, 2 labels and lineHeight 15 give 16 +
				// 90 + 30 = 136.
				int reach = R + bow(edge) + ((String) edges.get(edge)).split("\n").length * lineHeight;
				error |= edge.y == CompactState.ERROR;
				// Edges whose target lies to the left go below; forward edges and self-loops go
				// above.
				if (column(edge.y) < column(edge.x)) {
					down = Math.max(down, reach);
				} else {
					up = Math.max(up, reach);
				}
			}
			// ERROR gets its own column only when some edge targets it.
			columns = mach.maxStates + (error ? 1 : 0);
		}
		// Three states with hSpace 80 are 80 + 32 + 160 = 272 wide; with no mach the size is 112 x
		// 112.
		return new Point(2 * MARGIN + 2 * R + Math.max(columns - 1, 0) * hSpace, 2 * MARGIN + up + down);
	}

	void paint(GC gc) {
		// Bars are refreshed on every paint, as resize events are ignored and only a repaint
		// follows a resize.
		updateBars();
		if (mach == null) {
			return;
		}
		Transform transform = new Transform(getDisplay());
		transform.translate(origin.x, origin.y);
		// Translate then scale maps p to zoom * p + origin, so origin stays in pixels. Zoom 2,
		// origin (-40, 0): (10, 10) lands at (-20, 20).
		transform.scale((float) zoom, (float) zoom);
		gc.setTransform(transform);
		gc.setAntialias(SWT.ON);
		// The line is placed at up below the margin, so the tallest arc above it fits.
		int y = MARGIN + up;
		Map edges = edges();
		for (Iterator it = edges.keySet().iterator(); it.hasNext();) {
			Point edge = (Point) it.next();
			String labels = (String) edges.get(edge);
			// DRAW_DELIMITER measures and draws newline-joined labels as separate lines.
			Point extent = gc.textExtent(labels, SWT.DRAW_DELIMITER);
			int from = x(edge.x), to = x(edge.y), bow = bow(edge);
			if (edge.x == edge.y) {
				// A 12-wide loop sitting on the state's top, its arrow tip just above the circle
				// pointing down.
				gc.drawOval(from - 6, y - R - 10, 12, 12);
				arrowHead(gc, from + 5, y - R + 1, 0, 1);
				gc.drawText(labels, from - extent.x / 2, y - R - 10 - extent.y, SWT.DRAW_DELIMITER | SWT.DRAW_TRANSPARENT);
			} else if (to > from) {
				// forward: leaves the source's top right, enters the target's top left
				gc.drawArc(from + OFF, y - RISE - bow, to - from - 2 * OFF, 2 * bow, 0, 180);
				arrowHead(gc, to - OFF, y - RISE, 0, 1);
				gc.drawText(labels, (from + to) / 2 - extent.x / 2, y - RISE - bow - extent.y, SWT.DRAW_DELIMITER | SWT.DRAW_TRANSPARENT);
			} else {
				// back: leaves the source's bottom left, enters the target's bottom right
				gc.drawArc(to + OFF, y + RISE - bow, from - to - 2 * OFF, 2 * bow, 180, 180);
				arrowHead(gc, to + OFF, y + RISE, 0, -1);
				gc.drawText(labels, (from + to) / 2 - extent.x / 2, y + RISE + bow, SWT.DRAW_DELIMITER | SWT.DRAW_TRANSPARENT);
			}
		}
		// initial state marker
		gc.drawLine(x(0) - R - 20, y, x(0) - R, y);
		arrowHead(gc, x(0) - R, y, 1, 0);
		// With error set, the loop begins at ERROR, so the error state is drawn as well.
		for (int s = error ? CompactState.ERROR : 0; s < mach.maxStates; s++) {
			// Set on every state because arrowHead leaves the background set to the line colour.
			gc.setBackground(getDisplay().getSystemColor(s == CompactState.ERROR ? SWT.COLOR_RED : SWT.COLOR_WHITE));
			// Filling before outlining keeps the outline on top.
			gc.fillOval(x(s) - R, y - R, 2 * R, 2 * R);
			gc.drawOval(x(s) - R, y - R, 2 * R, 2 * R);
			Point extent = gc.textExtent("" + s);
			gc.drawText("" + s, x(s) - extent.x / 2, y - extent.y / 2, true);
		}
		// A Transform holds a system resource and must be disposed.
		transform.dispose();
	}

	int x(int state) {
		return MARGIN + R + column(state) * hSpace;
	}

	/** A filled arrow head with its tip at (x, y), pointing along (dx, dy). */
	void arrowHead(GC gc, int x, int y, int dx, int dy) {
		// Fills in the line colour and leaves the GC background changed for the caller.
		gc.setBackground(gc.getForeground());
		// Tip, then two corners 7 back along the direction and 4 across it. Pointing down (0, 1)
		// from (x, y): (x - 4, y - 7) and (x + 4, y - 7).
		gc.fillPolygon(new int[] {x, y, x - 7 * dx - 4 * dy, y - 7 * dy + 4 * dx, x - 7 * dx + 4 * dy, y - 7 * dy - 4 * dx});
	}
}
