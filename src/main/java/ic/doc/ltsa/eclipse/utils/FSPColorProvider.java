/*
 * Caches one SWT Color per RGB value, created on first request on the current display and freed
 * all at once by dispose.
 */
package ic.doc.ltsa.eclipse.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Colours of the FSP editor, one Color per RGB, all disposed together.
 */
public class FSPColorProvider {

	public static final RGB MULTI_LINE_COMMENT = new RGB(128, 0, 0);
	public static final RGB SINGLE_LINE_COMMENT = new RGB(128, 128, 0);
	public static final RGB KEYWORD = new RGB(0, 0, 128);
	public static final RGB PROCESS = new RGB(0, 128, 0);
	public static final RGB DEFAULT = new RGB(0, 0, 0);

	/**
	 * RGB compares by its three components, so equal colour values share one Color.
	 */
	protected Map fColorTable = new HashMap(10);

	public Color getColor(RGB rgb) {
		Color color = (Color) fColorTable.get(rgb);
		if (color == null) {
			color = new Color(Display.getCurrent(), rgb);
			fColorTable.put(rgb, color);
		}
		return color;
	}

	public void dispose() {
		Iterator e = fColorTable.values().iterator();
		while (e.hasNext())
			((Color) e.next()).dispose();
		// Emptying the table means a later getColor builds a new colour rather than returning a
		// disposed one.
		fColorTable.clear();
	}
}
