package ic.doc.ltsa.eclipse.fsp;

import syrerix.editors.MultiPageEditor;

import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;

public class FSPPartitionScanner extends RuleBasedPartitionScanner {

	public FSPPartitionScanner(MultiPageEditor mpe) {
	}
}
