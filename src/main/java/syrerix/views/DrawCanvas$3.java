package syrerix.views;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.ScrollBar;

final class DrawCanvas$3
	extends SelectionAdapter {

	private final ScrollBar hBar;

	final DrawCanvas canvas;

	DrawCanvas$3(DrawCanvas canvas, ScrollBar bar) {
		this.canvas = canvas;
		hBar = bar;
	}

	public void widgetSelected(SelectionEvent event) {
		int hSelection = hBar.getSelection();
		// The shift from the old origin to the new one. For example, origin.x -40 and selection
		// 100 give -100 - (-40) = -60.
		int destX = -hSelection - canvas.origin.x;
		Rectangle rect = canvas.getClientArea();

		canvas.scroll(destX, 0, 0, 0, rect.width, rect.height, false);
		// Updated after scrolling because destX depends on the old origin. Origin is the negated
		// scrollbar position.
		canvas.origin.x = -hSelection;
		canvas.topX = canvas.origin.x;
	}
}
