/*
 * Sets up the token rules that colour FSP code, taking each colour from the plug-in's shared
 * FSPColorProvider. A // comment rule and two word rules, split by the case of a word's first
 * letter, claim text. Both word rules carry the keyword list, so a keyword wins over either class.
 * Text that no rule claims gets the default colour.
 */
package ic.doc.ltsa.eclipse.fsp;

import ic.doc.ltsa.eclipse.utils.FSPColorProvider;

import syrerix.editors.MultiPageEditor;
import syrerix.syrerixPlugin;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;

/**
 * Colours FSP code: keywords, // comments and process names (upper-case initial).
 */
public class FSPCodeScanner extends RuleBasedScanner {

	/**
	 * Shared with FSPCompletionProcessor, so a word added here is both coloured and offered as a
	 * completion.
	 */
	static final String[] KEYWORDS = { "const", "range", "set", "property", "progress", "menu",
		"when", "if", "then", "else", "forall", "STOP", "END", "ERROR" };

	public FSPCodeScanner(MultiPageEditor mpe) {
		FSPColorProvider provider = syrerixPlugin.getDefault().getFSPColorProvider();
		IToken keyword = new Token(new TextAttribute(provider.getColor(FSPColorProvider.KEYWORD)));
		IToken comment = new Token(new TextAttribute(provider.getColor(FSPColorProvider.SINGLE_LINE_COMMENT)));
		IToken process = new Token(new TextAttribute(provider.getColor(FSPColorProvider.PROCESS)));
		IToken other = new Token(new TextAttribute(provider.getColor(FSPColorProvider.DEFAULT)));

		// Words with an upper-case initial are process names unless they are keywords (STOP, END,
		// ERROR); every other word is taken whole, so no process name starts inside it.
		WordRule upper = new WordRule(new FSPWordDetector(true), process);
		WordRule lower = new WordRule(new FSPWordDetector(false), other);
		// A WordRule only looks up words its own detector reads, so each keyword must sit in both
		// rules: STOP starts upper-case, const lower-case.
		for (int i = 0; i < KEYWORDS.length; i++) {
			upper.addWord(KEYWORDS[i], keyword);
			lower.addWord(KEYWORDS[i], keyword);
		}
		setRules(new IRule[] { new EndOfLineRule("//", comment), upper, lower });
		setDefaultReturnToken(other);
	}

	static class FSPWordDetector implements IWordDetector {

		private boolean upper;

		FSPWordDetector(boolean upper) {
			this.upper = upper;
		}

		public boolean isWordStart(char c) {
			// A letter starts a word in exactly one of the two rules. Digits and '_' start none,
			// so in "_x" the '_' takes the default colour and x then starts a lower-case word.
			return Character.isLetter(c) && Character.isUpperCase(c) == upper;
		}

		public boolean isWordPart(char c) {
			return Character.isLetterOrDigit(c) || c == '_';
		}
	}
}
