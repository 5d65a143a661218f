/*
 * Tests DrawCanvas on a 400 by 300 shell holding a two-state machine: how zoom and stretch set the
 * scroll extents, where the scrolled origin goes when the drawing shrinks, and how fitCanvas fits
 * the machine. Each test gets a fresh shell and machine.
 */
package syrerix.views;

import static org.junit.Assert.*;

import ic.doc.ltsa.lts.CompactState;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DrawCanvasTest {

	Shell shell;
	DrawCanvas canvas;
	/**
	 * The canvas's own scroll bars, read once in setUp.
	 */
	ScrollBar hBar, vBar;

	@Before
	public void setUp() {
		shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
		shell.setSize(400, 300);
		canvas = new DrawCanvas(shell);
		shell.open();
		hBar = canvas.getHorizontalBar();
		vBar = canvas.getVerticalBar();
		// 0 -a-> 1 -b-> 0
		CompactState m = new CompactState();
		m.alphabet = new String[] {"a", "b"};
		m.maxStates = 2;
		// Each row lists pairs of alphabet index and target state.
		m.states = new int[][] {{0, 1}, {1, 0}};
		canvas.mach = m;
	}

	@After
	public void tearDown() {
		shell.dispose();
	}

	@Test
	public void zoomAndStretchSetTheScrollExtent() {
		// 40 + 16 + 80 + 16 + 40 gives the 192 expected below.
		canvas.setStretch(true, 80, 30);
		// margins 2*40, two states of radius 16, 80 between their centres
		assertEquals(192, hBar.getMaximum());
		// The thumb equals the maximum, so the whole width fits and nothing scrolls.
		assertEquals(192, hBar.getThumb());
		int height = vBar.getMaximum();
		canvas.zoomIn();
		// Zooming scales by 1.25: 192 becomes 240, and zooming out returns it to 192.
		assertEquals(240, hBar.getMaximum());
		canvas.zoomOut();
		assertEquals(192, hBar.getMaximum());
		canvas.stretchHorizontal(10);
		// Stretching adds to the distance between centres: 192 + 10 = 202, and after -20, 182.
		assertEquals(202, hBar.getMaximum());
		// the arcs above and below each rise by 10
		canvas.stretchVertical(10);
		assertEquals(height + 20, vBar.getMaximum());
		canvas.stretchHorizontal(-20);
		assertEquals(182, hBar.getMaximum());
		// a transition to ERROR adds a column
		canvas.mach.states[1] = new int[] {1, 0, 0, CompactState.ERROR};
		canvas.setStretch(true, 80, 30);
		// The extra column adds another 80: 192 + 80 = 272.
		assertEquals(272, hBar.getMaximum());
	}

	@Test
	public void scrolledOriginStaysInRangeWhenTheDrawingShrinks() {
		// 192 × 1.25^5 ≈ 585.9, so 586; one zoom out gives 468.75, so 469; a second gives 375.
		for (int i = 0; i < 5; i++) {
			canvas.zoomIn();
		}
		// 192 wide at zoom 1; the client area is under 400 wide
		Rectangle client = canvas.getClientArea();
		assertEquals(586, hBar.getMaximum());
		assertEquals(client.width, hBar.getThumb());
		// Setting the selection in code sends no event, so the listeners are notified by hand.
		hBar.setSelection(hBar.getMaximum());
		hBar.notifyListeners(SWT.Selection, null);
		// Scrolled fully right, the origin is negative by the width hidden on the left.
		assertEquals(client.width - 586, canvas.origin.x);
		canvas.zoomOut();
		// The origin moves so that the smaller drawing's right edge meets the client area's edge.
		assertEquals(client.width - 469, canvas.origin.x);
		canvas.zoomOut();
		assertEquals(0, canvas.origin.x);
	}

	@Test
	public void fitCanvasFitsTheWholeMachine() {
		Rectangle client = canvas.getClientArea();
		// the height limits the zoom
		canvas.fitCanvas();
		// A delta of 1 allows for rounding of the fitted size.
		assertEquals(client.height, vBar.getMaximum(), 1);
		assertTrue(hBar.getMaximum() < client.width);
		// now the width does
		canvas.stretchHorizontal(200);
		canvas.fitCanvas();
		assertEquals(client.width, hBar.getMaximum(), 1);
		assertTrue(vBar.getMaximum() < client.height);
	}
}
