/*
 * Offers FSP keyword completions. It walks back from the cursor over letters to find the typed
 * prefix, then proposes each FSPCodeScanner keyword starting with it. Each proposal replaces the
 * prefix and puts the cursor after the keyword.
 */
package ic.doc.ltsa.eclipse.fsp;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/**
 * Proposes the FSP keywords that start with the word typed before the cursor.
 */
public class FSPCompletionProcessor implements IContentAssistProcessor {

	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		IDocument doc = viewer.getDocument();
		int start = offset;
		String prefix = "";
		try {
			// Only letters count, so after "for2" the prefix is empty and every keyword is
			// offered; after "fo", start is offset - 2 and forall is proposed.
			while (start > 0 && Character.isLetter(doc.getChar(start - 1)))
				start--;
			prefix = doc.get(start, offset - start);
		} catch (BadLocationException e) {
		}
		List proposals = new ArrayList();
		for (int i = 0; i < FSPCodeScanner.KEYWORDS.length; i++) {
			String keyword = FSPCodeScanner.KEYWORDS[i];
			// The match is case-sensitive: "st" matches nothing, while "ST" matches STOP.
			if (keyword.startsWith(prefix))
				proposals.add(new CompletionProposal(keyword, start, prefix.length(), keyword.length()));
		}
		return (ICompletionProposal[]) proposals.toArray(new ICompletionProposal[proposals.size()]);
	}

	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		return null;
	}

	public char[] getCompletionProposalAutoActivationCharacters() {
		return null;
	}

	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	public String getErrorMessage() {
		return null;
	}

	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}
}
