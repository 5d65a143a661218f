package syrerix.views;

import ic.doc.ltsa.lts.CompactState;

import syrerix.editors.MultiPageEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class DrawCanvas extends Canvas {

	public CompactState mach;

	public MultiPageEditor mpe;

	public Point origin = new Point(0, 0);

	public int topX, topY;

	public DrawCanvas(Composite parent) {
		super(parent, SWT.H_SCROLL | SWT.V_SCROLL);
	}

	public void zoomIn() {
	}

	public void zoomOut() {
	}

	public void fitCanvas() {
	}

	public void setStretch(boolean stretch, int horizontal, int vertical) {
	}

	public void stretchHorizontal(int step) {
	}

	public void stretchVertical(int step) {
	}
}
