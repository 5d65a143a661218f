/*
 * Turns a double-click into a word selection by scanning left and right from the caret over word
 * characters; '.' counts, so a.b.c is selected whole.
 */
package ic.doc.ltsa.eclipse.fsp;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextViewer;

/**
 * Selects the whole word (letters, digits, '_' and '.') around the double-clicked offset.
 */
public class FSPDoubleClickStrategy implements ITextDoubleClickStrategy {

	public void doubleClicked(ITextViewer viewer) {
		IDocument doc = viewer.getDocument();
		int start = viewer.getSelectedRange().x;
		int end = start;
		try {
			while (start > 0 && isWordPart(doc.getChar(start - 1)))
				start--;
			while (end < doc.getLength() && isWordPart(doc.getChar(end)))
				end++;
		} catch (BadLocationException e) {
		}
		// A click between two non-word characters leaves start equal to end, giving an empty
		// selection.
		viewer.setSelectedRange(start, end - start);
	}

	private boolean isWordPart(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '.';
	}
}
