package ic.doc.ltsa.eclipse.fsp;

import org.eclipse.jface.text.formatter.IFormattingStrategy;

public class FSPWordStrategy implements IFormattingStrategy {

	public void formatterStarts(String initialIndentation) {
	}

	public String format(String content, boolean isLineStart, String indentation, int[] positions) {
		return content;
	}

	public void formatterStops() {
	}
}
