package ic.doc.ltsa.eclipse.fsp;

import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextViewer;

public class FSPDoubleClickStrategy implements ITextDoubleClickStrategy {

	public void doubleClicked(ITextViewer viewer) {
	}
}
