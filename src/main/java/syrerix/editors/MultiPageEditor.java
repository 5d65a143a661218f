package syrerix.editors;

import ic.doc.ltsa.bpel.bpel2fsp;
import ic.doc.ltsa.lts.CompositeState;

import java.util.Hashtable;
import java.util.LinkedList;

import syrerix.syrerixPlugin;
import syrerix.views.LTSACompilerView;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiPageEditorPart;

/**
 * The FSP editor: page 0 is the text, and an "MSC" page is added when a trace is first shown.
 * Parsing, compiling and the checks run in the compiler view.
 */
public class MultiPageEditor extends MultiPageEditorPart {

	private static final String COMPILER_VIEW = "syrerix.views.LTSACompilerView";

	private LTSATextEditor editor;

	private CompositeState currentState;

	private Canvas msc;

	private int mscPage;

	/** The lifelines (component names) and the steps ([from, to, action]) the MSC page draws. */
	private LinkedList mscComponents, mscSteps;

	protected void createPages() {
		editor = new LTSATextEditor(this);
		try {
			setPageText(addPage(editor, getEditorInput()), editor.getTitle());
		} catch (PartInitException e) {
			ErrorDialog.openError(getSite().getShell(), "Error creating nested text editor", null,
					e.getStatus());
			// Without the text page there is no control to attach the compile menu entry to.
			return;
		}
		setPartName(getEditorInput().getName());

		// Appended to the text page's context menu each time it is rebuilt for showing.
		final IAction compileAction = new Action() {
			/**
			 * Fires the owning editor's compile.
			 */
			public void run() {
				doCompile();
			}
		};
		compileAction.setText("Compile");
		Control text = (Control) editor.getAdapter(Control.class);
		// The text control's menu holds its MenuManager under MANAGER_KEY; the listener goes on
		// that manager.
		MenuManager menu = (MenuManager) text.getMenu().getData(MenuManager.MANAGER_KEY);
		menu.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				manager.add(compileAction);
			}
		});
	}

	public void doSave(IProgressMonitor monitor) {
		editor.doSave(monitor);
	}

	public void doSaveAs() {
	}

	public boolean isSaveAsAllowed() {
		// Save As is refused, so doSaveAs is never reached.
		return false;
	}

	private IFile getFile() {
		// The input must be a file editor input, as markers are set on its file.
		return ((IFileEditorInput) getEditorInput()).getFile();
	}

	/**
	 * Shows the compiler view and hands it the current text and this editor; null if it can't be
	 * shown. It is not activated, so the editor keeps the focus (and the outline, which parses
	 * while it is being built, activates nothing).
	 */
	private LTSACompilerView showCompilerView() {
		try {
			LTSACompilerView view = (LTSACompilerView) getSite().getPage().showView(COMPILER_VIEW, null,
					IWorkbenchPage.VIEW_VISIBLE);
			// The text comes from the document, so unsaved edits are compiled too.
			view.setSource(editor.getDocumentProvider().getDocument(editor.getEditorInput()).get());
			view.setMPE(this);
			return view;
		} catch (PartInitException e) {
			ErrorDialog.openError(getSite().getShell(), "LTSA", null, e.getStatus());
			return null;
		}
	}

	private void deleteMarkers() {
		try {
			// Only this file's problem markers, subtypes included, go, so old errors don't linger
			// after a new parse or compile.
			getFile().deleteMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO);
		} catch (CoreException e) {
			syrerixPlugin.getDefault().getLog().log(e.getStatus());
		}
	}

	public Hashtable doParse() {
		deleteMarkers();
		LTSACompilerView view = showCompilerView();
		// Null tells the caller that no parse took place.
		if (view == null)
			return null;
		view.doParse(this);
		return view.getParsetable();
	}

	public void doCompile() {
		deleteMarkers();
		LTSACompilerView view = showCompilerView();
		if (view != null)
			currentState = view.doCompile(this, "DEFAULT");
	}

	public void doCompose() {
		LTSACompilerView view = showCompilerView();
		if (view != null)
			view.doCompose(currentState);
	}

	public void doAnalyse() {
		LTSACompilerView view = showCompilerView();
		if (view != null)
			view.doAnalyse(currentState);
	}

	public void doProgress() {
		LTSACompilerView view = showCompilerView();
		if (view != null)
			view.doProgress(currentState);
	}

	public void doMinimise() {
		LTSACompilerView view = showCompilerView();
		if (view != null)
			view.doMinimise(currentState);
	}

	public void moveToInEditor(int start, int end) {
		// The text page is selected first, as the selection is made and revealed there.
		setActivePage(0);
		// end is exclusive: start 10 and end 14 select 4 characters.
		editor.selectAndReveal(start, end - start);
	}

	/** line is 1-based, pos a character offset in the text. */
	public void createMarkerProblem(int line, int pos, String message) {
		try {
			IMarker marker = getFile().createMarker(IMarker.PROBLEM);
			marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
			marker.setAttribute(IMarker.MESSAGE, message);
			marker.setAttribute(IMarker.LINE_NUMBER, line);
			marker.setAttribute(IMarker.CHAR_START, pos);
			// The marker spans one character, pos to pos + 1.
			marker.setAttribute(IMarker.CHAR_END, pos + 1);
		} catch (CoreException e) {
			syrerixPlugin.getDefault().getLog().log(e.getStatus());
		}
	}

	public void setCurrentState(CompositeState state) {
		currentState = state;
	}

	public CompositeState getCurrentState() {
		return currentState;
	}

	public void updateDraw() {
		// findView neither creates nor shows the view, so nothing is drawn while it is closed.
		LTSACompilerView view = (LTSACompilerView) getSite().getPage().findView(COMPILER_VIEW);
		if (view != null)
			view.updateDraw();
	}

	/**
	 * Shows the deadlock or property violation trace in the compiler view's text as a message
	 * sequence chart on the "MSC" page; a text with no such trace gives an empty chart.
	 */
	public void traceToMSC(String trace) {
		bpel2fsp reader = new bpel2fsp();
		// Both lists are replaced before the redraw, so the chart never mixes two traces.
		mscComponents = reader.getDeadlockComponentsfromBPELTrace(trace);
		mscSteps = reader.getDeadlockActionsfromBPELTrace(trace);
		// The canvas and its page are made once; later traces reuse them.
		if (msc == null) {
			msc = new Canvas(getContainer(), SWT.NONE);
			msc.addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent e) {
					drawMSC(e.gc);
				}
			});
			mscPage = addPage(msc);
			setPageText(mscPage, "MSC");
		}
		// The page may already be on show, so it must be repainted by hand.
		msc.redraw();
		setActivePage(mscPage);
	}

	/** One lifeline per component, then the steps top to bottom, each an arrow from -> to. */
	private void drawMSC(GC gc) {
		// Steps sit 30 apart from y 60, and lifelines end one step below the last. With 3 steps,
		// arrows at 60, 90, 120 and lifelines end at 150.
		int bottom = 60 + mscSteps.size() * 30;
		for (int i = 0; i < mscComponents.size(); i++) {
			String name = (String) mscComponents.get(i);
			int x = lifeline(i);
			gc.drawString(name, x - gc.textExtent(name).x / 2, 10, true);
			gc.drawLine(x, 30, x, bottom);
		}
		for (int i = 0; i < mscSteps.size(); i++) {
			LinkedList step = (LinkedList) mscSteps.get(i);
			int from = lifeline(mscComponents.indexOf(step.get(0)));
			int to = lifeline(mscComponents.indexOf(step.get(1)));
			int y = 60 + i * 30;
			// The barbs point back towards the source: for a left-to-right arrow they are 8 left
			// of its tip.
			int head = from < to ? -8 : 8;
			gc.drawLine(from, y, to, y);
			gc.drawLine(to, y, to + head, y - 4);
			gc.drawLine(to, y, to + head, y + 4);
			// The label starts 5 right of the arrow's left end and 16 above it.
			gc.drawString(((String) step.get(2)).trim(), Math.min(from, to) + 5, y - 16, true);
		}
	}

	private int lifeline(int index) {
		// Lifelines are 160 apart from x 80: index 0 at 80, index 1 at 240.
		return 80 + index * 160;
	}
}
