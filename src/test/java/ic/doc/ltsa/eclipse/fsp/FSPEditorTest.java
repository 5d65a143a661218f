/*
 * Tests the FSP editor parts: the partition and code scanners, keyword completion, double-click
 * word selection, formatting, and the content outline. Widget tests share one shell that lives for
 * the whole class. scan flattens scanner output into strings, so each token's text and its colour
 * or partition type compare as one value.
 */
package ic.doc.ltsa.eclipse.fsp;

import static org.junit.Assert.assertEquals;

import ic.doc.ltsa.eclipse.utils.FSPColorProvider;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import syrerix.syrerixPlugin;
import syrerix.editors.AdaptableList;
import syrerix.editors.LTSAContentOutlinePage;
import syrerix.editors.MarkElement;
import syrerix.editors.MultiPageEditor;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.ITokenScanner;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class FSPEditorTest {

	/**
	 * Created once before all tests and disposed once after them.
	 */
	static Shell shell;

	@BeforeClass
	public static void setUp() {
		shell = new Shell(Display.getDefault());
	}

	@AfterClass
	public static void tearDown() {
		shell.dispose();
	}

	/** Each token as "text=data", where data is the RGB of a coloured token. */
	static List scan(ITokenScanner scanner, String text) {
		Document doc = new Document(text);
		scanner.setRange(doc, 0, text.length());
		List tokens = new ArrayList();
		// After each nextToken the scanner reports the token's offset and length, and those cut
		// the token's text from the source.
		for (IToken t = scanner.nextToken(); !t.isEOF(); t = scanner.nextToken()) {
			Object data = t.getData();
			if (data instanceof TextAttribute)
				data = ((TextAttribute) data).getForeground().getRGB();
			tokens.add(text.substring(scanner.getTokenOffset(), scanner.getTokenOffset()
					+ scanner.getTokenLength()) + "=" + data);
		}
		return tokens;
	}

	/**
	 * Builds expected values in the same text=data form that scan produces.
	 */
	static String colour(String text, RGB rgb) {
		return text + "=" + rgb;
	}

	@Test
	public void partitionScannerFindsComments() {
		// Outside comments each character is its own token with null data: P, = and a are tokens 0
		// to 2, so the comment is token 3 and the - of -> is token 4.
		List tokens = scan(new FSPPartitionScanner(null), "P=a/* x\ny */->STOP./* open");
		assertEquals("/* x\ny */=sql_multiline_comment", tokens.get(3));
		// an unclosed comment runs to the end
		assertEquals("/* open=sql_multiline_comment", tokens.get(tokens.size() - 1));
		assertEquals("-=null", tokens.get(4));
	}

	@Test
	public void codeScannerColours() {
		new syrerixPlugin(); // the scanner takes the plug-in's colour provider
		// Words are single tokens and other characters are one each: const, space, N, =, 3 and the
		// newline are 0 to 5; Proc is 6; = and ( are 7 and 8; aB is 9; - and > are 10 and 11; STOP
		// is 12.
		List tokens = scan(new FSPCodeScanner(null), "const N=3\nProc=(aB->STOP). // c");
		assertEquals(colour("const", FSPColorProvider.KEYWORD), tokens.get(0));
		assertEquals(colour("N", FSPColorProvider.PROCESS), tokens.get(2));
		assertEquals(colour("Proc", FSPColorProvider.PROCESS), tokens.get(6));
		// a lower-case word is taken whole, so its B starts no process name
		assertEquals(colour("aB", FSPColorProvider.DEFAULT), tokens.get(9));
		assertEquals(colour("STOP", FSPColorProvider.KEYWORD), tokens.get(12));
		assertEquals(colour("// c", FSPColorProvider.SINGLE_LINE_COMMENT), tokens.get(tokens.size() - 1));
	}

	@Test
	public void completionProposesKeywordsWithThePrefix() {
		TextViewer viewer = new TextViewer(shell, SWT.NONE);
		Document doc = new Document("P = (pr -> s");
		viewer.setDocument(doc);
		FSPCompletionProcessor processor = new FSPCompletionProcessor();
		// Offset 12 is the end of the 12-character text, so the prefix is "s".
		ICompletionProposal[] proposals = processor.computeCompletionProposals(viewer, 12);
		// case matters: "s" gives set, not STOP
		assertEquals(1, proposals.length);
		// Applying the proposal replaces the typed prefix with the whole keyword.
		proposals[0].apply(doc);
		assertEquals("P = (pr -> set", doc.get());
		// At offset 7 the prefix is "pr", giving two proposals; at offset 4, just after a space,
		// the prefix is empty and 14 come back.
		assertEquals(2, processor.computeCompletionProposals(viewer, 7).length);
		assertEquals(14, processor.computeCompletionProposals(viewer, 4).length);
	}

	@Test
	public void doubleClickSelectsWord() {
		TextViewer viewer = new TextViewer(shell, SWT.NONE);
		viewer.setDocument(new Document("P = (x.y_1 -> Q)"));
		// The caret is inside x.y_1, which starts at 5 and is 5 long, so dots, underscores and
		// digits count as part of the word.
		viewer.setSelectedRange(8, 0);
		new FSPDoubleClickStrategy().doubleClicked(viewer);
		assertEquals(5, viewer.getSelectedRange().x);
		assertEquals(5, viewer.getSelectedRange().y);
	}

	@Test
	public void formatTrimsLinesAndIndentsAtLineStart() {
		FSPWordStrategy strategy = new FSPWordStrategy();
		// With indenting on, each line start gets the tab and trailing blanks are cut, so a
		// blank-only line becomes empty. The tab inside a line stays.
		assertEquals("\tP = a \t-> b\n\nQ", strategy.format("P = a \t-> b \t\n  \nQ ", true, "\t", null));
		// With indenting off, only trailing blanks go, and the \r\n line break is kept.
		assertEquals("P\r\nQ", strategy.format("P  \r\nQ", false, "\t", null));
	}

	@Test
	public void outlineEntriesAreWholeTrimmedLines() throws Exception {
		LTSAContentOutlinePage page = new LTSAContentOutlinePage("//\nconst N = 3\nset S = {a,b}\r\nP = (a -> P).\nproperty SAFE = (a -> SAFE).\n");
		// The editor's doParse returns null, so the outline is built from the text alone.
		page.SetEditor(new MultiPageEditor() {
			public Hashtable doParse() {
				return null;
			}
		});
		// getContentOutline is not public, so it is called by reflection.
		Method outline = LTSAContentOutlinePage.class.getDeclaredMethod("getContentOutline", IAdaptable.class);
		outline.setAccessible(true);
		List labels = new ArrayList();
		for (Object header : ((AdaptableList) outline.invoke(page, (Object) null)).children)
			for (Object entry : ((MarkElement) header).getChildren(null))
				labels.add(((MarkElement) entry).getLabel(null));
		// The comment line gives no entry. Declarations lose their keyword, and a plain process
		// shows only its name, while the property keeps its whole body.
		assertEquals(Arrays.asList("N = 3", "S = {a,b}", "P", "SAFE = (a -> SAFE)."), labels);
	}
}
