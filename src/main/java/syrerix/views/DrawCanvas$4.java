package syrerix.views;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.ScrollBar;

final class DrawCanvas$4
	extends SelectionAdapter {

	private final ScrollBar vBar;

	final DrawCanvas canvas;

	DrawCanvas$4(DrawCanvas canvas, ScrollBar bar) {
		this.canvas = canvas;
		vBar = bar;
	}

	public void widgetSelected(SelectionEvent event) {
		int vSelection = vBar.getSelection();
		// The shift from the old origin to the new one. For example, origin.y -40 and selection
		// 100 give -60.
		int destY = -vSelection - canvas.origin.y;
		Rectangle rect = canvas.getClientArea();

		canvas.scroll(0, destY, 0, 0, rect.width, rect.height, false);
		// Updated after scrolling because destY depends on the old origin. Origin is the negated
		// scrollbar position.
		canvas.origin.y = -vSelection;
		canvas.topY = canvas.origin.y;
	}
}
