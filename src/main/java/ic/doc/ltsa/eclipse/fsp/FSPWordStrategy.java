package ic.doc.ltsa.eclipse.fsp;

import org.eclipse.jface.text.formatter.IFormattingStrategy;

/**
 * Removes trailing blanks from each line and indents content that starts a line.
 */
public class FSPWordStrategy implements IFormattingStrategy {

	public void formatterStarts(String initialIndentation) {
	}

	public String format(String content, boolean isLineStart, String indentation, int[] positions) {
		// (?m) makes $ match at every line end, so trailing blanks go from each line, not just the
		// last.
		String result = content.replaceAll("(?m)[ \t]+$", "");
		return isLineStart ? indentation + result : result;
	}

	public void formatterStops() {
	}
}
