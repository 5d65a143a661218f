/*
 * Routes draw-view toolbar actions to the view's canvas. init keeps the view only when it is an
 * LTSADrawView, and run matches the action id to a zoom, fit or stretch call on that view's
 * canvas.
 */
package syrerix.views;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class DrawActions implements IViewActionDelegate {
	public String id;

	LTSADrawView view;

	public void init(IViewPart viewPart) {
		if (viewPart instanceof LTSADrawView) {
			view = (LTSADrawView) viewPart;
		}
	}

	public void run(IAction action) {
		String id = action.getId();
		// Needs init to have received an LTSADrawView; otherwise view is still null here.
		DrawCanvas drawCanvas = view.drawCanvas;
		if (id.equals("toolbar.zoomin")) {
			drawCanvas.zoomIn();
		} else if (id.equals("toolbar.zoomout")) {
			drawCanvas.zoomOut();
		} else if (id.equals("toolbar.fit")) {
			drawCanvas.fitCanvas();
		} else if (id.equals("toolbar.original")) {
			// this is a bit messed up
			// needs some way to get a log(zoom factor)
			drawCanvas.setStretch(true,80,30);
		} else if (id.equals("toolbar.stretchHorizontal")) {
			// Stretch and reduce share one method per axis, with +10 or -10 as the step.
			drawCanvas.stretchHorizontal(10);
		} else if (id.equals("toolbar.stretchVertical")) {
			drawCanvas.stretchVertical(10);
		} else if (id.equals("toolbar.reduceHorizontal")) {
			drawCanvas.stretchHorizontal(-10);
		} else if (id.equals("toolbar.reduceVertical")) {
			drawCanvas.stretchVertical(-10);
		}
	}

	/**
	 * Left empty, so the actions do not react to selection changes.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}
  
   
}
