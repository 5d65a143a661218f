package ic.doc.ltsa.eclipse.fsp;

import syrerix.editors.MultiPageEditor;

import org.eclipse.jface.text.rules.RuleBasedScanner;

public class FSPCodeScanner extends RuleBasedScanner {

	public FSPCodeScanner(MultiPageEditor mpe) {
	}
}
