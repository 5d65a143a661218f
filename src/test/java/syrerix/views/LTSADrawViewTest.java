/*
 * Tests LTSADrawView.updateView against an editor whose current state is the test's state field,
 * reached through proxied IViewSite and IWorkbenchPage objects. proxy returns the given result for
 * the named method and null for every other call; other tests in the package reuse it. Each test
 * gets its own shell.
 */
package syrerix.views;

import static org.junit.Assert.*;

import ic.doc.ltsa.lts.CompositeState;

import java.lang.reflect.Proxy;

import syrerix.LTSAFunctions;
import syrerix.editors.MultiPageEditor;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.After;
import org.junit.Test;

public class LTSADrawViewTest {

	Shell shell = new Shell(Display.getDefault());
	CompositeState state;

	@After
	public void tearDown() {
		shell.dispose();
	}

	CompositeState compile(String src) throws Exception {
		LTSAFunctions f = new LTSAFunctions();
		f.doCompile(src, "DEFAULT");
		return f.getCurrentState();
	}

	static Object proxy(Class type, final String method, final Object result) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type},
				(p, m, args) -> m.getName().equals(method) ? result : null);
	}

	/**
	 * Page 1 is made active and pageChange is called directly, so the page's StyledText is filled
	 * before it is read.
	 */
	String alphabet(LTSADrawView view) {
		view.setActivePage(1);
		view.pageChange(1);
		return ((StyledText) view.getControl(1)).getText();
	}

	@Test
	public void reloadShowsTheDrawnMachineAndDropsTheOldOnes() throws Exception {
		MultiPageEditor mpe = new MultiPageEditor() {
			public CompositeState getCurrentState() {
				return state;
			}
		};
		IWorkbenchPage page = (IWorkbenchPage) proxy(IWorkbenchPage.class, "getActiveEditor", mpe);
		LTSADrawView view = new LTSADrawView();
		view.init((IViewSite) proxy(IViewSite.class, "getPage", page));
		view.createPartControl(shell);
		state = compile("A = (a -> A). B = (b -> B).");
		view.updateView("");
		// With two machines and an empty name, the test expects the last machine, B, on the
		// canvas.
		assertEquals("B", view.drawCanvas.mach.name);
		assertTrue(alphabet(view).contains("B"));
		// B stays selected while a state with one machine loads
		state = compile("P = (p -> P).");
		view.updateView("");
		assertTrue(alphabet(view).contains("P"));
		// A null state clears the canvas's machine.
		state = null;
		view.updateView("");
		assertNull(view.drawCanvas.mach);
	}
}
