package syrerix.views;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

final class DrawCanvas$1
	extends ControlAdapter {

	final DrawCanvas canvas;

	DrawCanvas$1(DrawCanvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * Resize events are received and ignored.
	 */
	public void controlResized(ControlEvent event) {
	}
}
