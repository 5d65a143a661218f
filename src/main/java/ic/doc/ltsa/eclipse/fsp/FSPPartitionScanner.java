package ic.doc.ltsa.eclipse.fsp;

import syrerix.editors.MultiPageEditor;

import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.Token;

/**
 * Splits FSP text into code and C style comment partitions; an unclosed comment runs to the end.
 */
public class FSPPartitionScanner extends RuleBasedPartitionScanner {

	public FSPPartitionScanner(MultiPageEditor mpe) {
		setPredicateRules(new IPredicateRule[] {
			new MultiLineRule("/*", "*/", new Token("sql_multiline_comment"), (char) 0, true) });
	}
}
