/*
 * An Eclipse view that keeps FSP source in its own Document and hands it to LTSAFunctions for
 * parsing, compiling, composing, analysing, progress checks and minimising. Textual output appears
 * in a TextViewer. Compile and compose run as background Jobs, and setCompilerView gives this view
 * to LTSAFunctions before each one. addtoCompilerView and addOutToCompilerView post appends to the
 * UI thread. When a job ends, MyCompileJobListener reports any error as a marker on the
 * MultiPageEditor and gives it the current state for drawing. The page's last selection is tracked
 * so the Compile action can load a selected workspace file's text as source.
 */
package syrerix.views;

import ic.doc.ltsa.lts.CompositeState;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import syrerix.LTSAFunctions;
import syrerix.editors.MultiPageEditor;
import syrerix.syrerixPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class LTSACompilerView extends ViewPart
							implements ISelectionListener {
	public TextViewer viewer;
	private Action compileAction;
	private Action MSCaction;
	private Action doubleClickAction;
	/**
	 * Holds the FSP source that doParse and doCompile read. It is separate from the viewer's
	 * document, which shows output.
	 */
	Document doc;
	LTSAFunctions LTSAfunctions;

	ISelection lastselection;
	MultiPageEditor mpe;

	/**
	 * doCompile and doCompose reset outpos to 0 and currline to 1. Each addtoCompilerView append
	 * advances currline and zeroes outpos.
	 */
	private int outpos = 0, currline = 0, currpos = 0;



	/**
	 * Resolves an image inside the "syrerix" bundle. For example, "msc.gif" becomes
	 * "icons/msc.gif".
	 */
	private ImageDescriptor getIconFromPlugin (String iconid){
		String iconpath = "icons/" + iconid;
		return syrerixPlugin.imageDescriptorFromPlugin
		("syrerix",
				iconpath);
	}

	public void setMPE (MultiPageEditor aMPE){
		this.mpe = aMPE;
	}
	public void clearView() {
		if (viewer!=null){
			// A single space rather than an empty document gives the appends, which insert at
			// length minus one, a valid offset.
			viewer.setDocument(new Document(" "));
		}
	}

	public void addtoCompilerView(final String addstring) {

		/**
		 * Keep track of the current location of the output
		 */

		Display display = viewer.getControl().getDisplay();

		// The Runnable is posted to the UI thread because callers may be Job threads, and SWT
		// widgets may only be touched from the UI thread.
		display.asyncExec (new Runnable() {
			public void run() {
				final IDocument doc = viewer.getDocument();
				int offset = 0;
				try {
					offset = doc.getLength();
					// Inserts before the last character. With the document " " (length 1), the
					// offset is 0, so text lands in front of the trailing space. An empty document
					// gives offset -1, which fails and falls into the catch.
					doc.replace (offset-1 ,0,addstring);
					currline ++; outpos = 0;
				}
				catch (Exception E)
				{
					// Any failure replaces the whole output with the exception message.
					viewer.setDocument(new Document (E.getMessage () ) );
				}

			}
		});
	}

	/**
	 * Same insertion as addtoCompilerView, but currline and outpos are left unchanged.
	 */
	public void addOutToCompilerView(final String addstring) {

		Display display = viewer.getControl().getDisplay();

		display.asyncExec (new Runnable() {
			public void run() {
				final IDocument doc = viewer.getDocument();
				try {

					int offset = doc.getLength();
					offset--;
					doc.replace (offset,0,addstring);

				}
				catch (Exception E)
				{
					viewer.setDocument(new Document (E.getMessage () ) );
				}
			}
		});
	}

	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {


		doc = new Document("nothing");
		viewer = new TextViewer (parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);

		viewer.setInput(ResourcesPlugin.getWorkspace().toString());
		LTSAfunctions = new LTSAFunctions();

		// Registers for workbench selection events; dispose removes this listener again.
		getSite().getPage().addSelectionListener(this);
		// Records the page's current selection so compileAction has something to read before the first
		// selection event.
		selectionChanged(null,(getSite().getPage().getSelection()));
		makeActions();
		hookContextMenu();
		hookDoubleClickAction();
		contributeToActionBars();
		// Leaves a one-character output document so later appends have a valid offset.
		viewer.setDocument(new Document(" "));
	}

	public void selectionChanged(IWorkbenchPart part, ISelection sel) {
		lastselection = sel;
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				LTSACompilerView.this.fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);

	}


	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(compileAction);

	}

	private void fillContextMenu(IMenuManager manager) {
		manager.add(compileAction);
		// Other plug-ins can contribute there actions here
		manager.add(new Separator("Additions"));
	}

	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(compileAction);
		manager.add(MSCaction);

	}

	public Hashtable getParsetable()
	{
		return this.LTSAfunctions.getParsetable();
	}

	/**
	 * Returns the parse outcome. A failed parse is marked on the given editor, which must be
	 * non-null in that case. The sorted parse-table keys are then appended to
	 * LTSAfunctions.result, each followed by a comma. For example, keys B and A add "A,B,".
	 */
	public boolean doParse(MultiPageEditor mpe)
	{
		boolean parsed = false;
		SetStatusLine("Parsing... ");
		parsed = LTSAfunctions.doParse (doc.get() ) ;
		if (parsed == false) {
			mpe.createMarkerProblem (LTSAfunctions.errorline, LTSAfunctions.errorpos, LTSAfunctions.error);
		}
		SetStatusLine("Parsed.");

		Hashtable cs = LTSAfunctions.getParsetable () ;
		if (cs == null) return parsed;

		Enumeration e = cs.keys();

		List forSort = new ArrayList();

		while (e.hasMoreElements() )
		{
			forSort.add( e.nextElement() );
		}

		// Sorting requires the keys to be mutually Comparable; otherwise Collections.sort throws
		// ClassCastException.
		Collections.sort (forSort);

		Iterator i = forSort.iterator();

		// Append the sorted parse table keys to the result
		while(i.hasNext())
		{
			// Appends to whatever result already held; result is not cleared here.
			LTSAfunctions.result = LTSAfunctions.result + i.next().toString() + "," ;

		}
		return parsed;
	}

	/**
	 * Clears the output, resets the counters and schedules composition on a worker Job. The method
	 * returns before composition finishes.
	 */
	public void doCompose(final CompositeState cs)
	{
		SetStatusLine("Composing FSP... ");
		viewer.setDocument(new Document(" "));
		LTSAfunctions.setCompilerView(this);
		outpos = 0;
		currline = 1;
		Job job = new Job("Composing FSP") {
			protected IStatus run(IProgressMonitor monitor)
			{
				try
				{
					LTSAfunctions.doCompose( cs) ;
				}
				catch (CoreException e)
				{
					// A CoreException's status becomes the job result; the listener's done still
					// runs.
					return e.getStatus();
				}
				return Status.OK_STATUS;

			}
		};
		job.setUser(false);
		job.addJobChangeListener(new MyCompileJobListener(this,this) );

		job.schedule();

	}

	/**
	 * Runs on the calling thread. It replaces the output with the result and puts the caret at its
	 * end.
	 */
	public void doAnalyse(final CompositeState cs)
	{
		SetStatusLine("Analysing... ");
		LTSAfunctions.doAnalyse(cs);
		SetStatusLine("Analysed.");
		final Document docresult = new Document(LTSAfunctions. result );
		viewer.setDocument (docresult);
		viewer.setSelectedRange (LTSAfunctions.result.length(), LTSAfunctions.result.length());
	}

	public void doProgress(final CompositeState cs)
	{
		this.clearView();
		SetStatusLine("Performing Progress Check... ");
		LTSAfunctions.doProgress(cs);
		SetStatusLine("Progress Checked.");
	}


	public void doMinimise(final CompositeState cs)
	{
		SetStatusLine("Minimising... ");
		LTSAfunctions.doMinimise(cs);
		SetStatusLine("Minimised.");
		final Document docresult = new Document(LTSAfunctions. result );
		viewer.setDocument (docresult);
		viewer.setSelectedRange (LTSAfunctions.result.length(), LTSAfunctions.result.length());
	}

	/**
	 * Stores the given editor as the marker target; passing null disables the listener's editor
	 * updates. getCurrentState is read right after scheduling, before the job has finished, so it
	 * can be the state from an earlier compile. The listener delivers the post-job state to the
	 * editor.
	 */
	public CompositeState doCompile(final MultiPageEditor mpefunc, final String name)
	{
		mpe = mpefunc;
		outpos = 0; currline = 1;
		SetStatusLine("Compiling FSP... ");
		viewer.setDocument(new Document(" "));

		LTSAfunctions.setCompilerView(this);
		Job job = new Job("Compiling FSP for "+ name) {
			protected IStatus run(IProgressMonitor monitor)
			{
				try
				{
					// The source document is read on the worker thread, after scheduling.
					LTSAfunctions.doCompile( doc.get(), name) ;

				}
				catch (CoreException e)
				{
					return e.getStatus();

				}
				return Status.OK_STATUS;


			}
		};

		job.setUser(false);
		job.addJobChangeListener(new MyCompileJobListener(this,this) );
		job.schedule();
		return LTSAfunctions.getCurrentState();

	}

	public void updateDraw () {
		// findView returns null when that view is not open on this page, in which case nothing is
		// drawn.
		LTSADrawView drawv = (LTSADrawView) getSite().getPage().findView("syrerix.views.LTSADrawView");
		if (drawv!=null) {
			try {
				drawv.CState = LTSAfunctions.getCurrentState();
				drawv.updateView("");

			}
			catch (Exception e)
			{ }
		}
	}

	private void makeActions() {
		compileAction = new Action() {
			public void run() {
				// Copies the selected file's text into the source document only when the first
				// selected element is an IFile. The compile then runs with a null editor, so no
				// markers or state updates reach an editor.
				getFile(lastselection);
				doCompile(null,"Default");
			}
		};
		compileAction.setText("&Compile");
		compileAction.setToolTipText("Compile FSP");
		compileAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().
				getImageDescriptor(ISharedImages.IMG_OBJS_INFO_TSK));


		MSCaction = new Action () {
			public void run () {
				if (mpe!=null){
					// Passes the output text shown in the viewer, not the source, to the editor.
					// Nothing happens until an editor has been set.
					mpe.traceToMSC(getdocString() );
				}
			}
		};

		MSCaction.setToolTipText("Open MSC of Trace");
		MSCaction.setImageDescriptor (getIconFromPlugin ("msc.gif"));

		doubleClickAction = new Action() {
			public void run() {
				ISelection selection = viewer.getSelection();
				Object obj = ((IStructuredSelection)selection).getFirstElement();
			}
		};
	}

	private void hookDoubleClickAction() {

	}
	private void showMessage(String message) {
		MessageDialog.openInformation(
				viewer.getControl().getShell(),
				"Sample View",
				message);
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	public void dispose() {
		getSite().getPage().removeSelectionListener(this);
		super.dispose();
	}


	public void getFile(ISelection sel) {
		if (!(sel instanceof IStructuredSelection))
			return;
		IStructuredSelection structured = (IStructuredSelection)sel;
		Object object = structured.getFirstElement();

		if (object instanceof IFile) {
			IFile file = (IFile) object;
			doc.set(getText(file));
		}

	}

	public void setSource (final String source) {
		doc.set(source);
	}

	protected String getText(IFile file) {

		// try-with-resources closes the stream. Chunks of up to 1024 bytes are copied until read
		// returns -1.
		try (InputStream in = file.getContents()) {
			int read;

			ByteArrayOutputStream out = new ByteArrayOutputStream();

			byte[] buf = new byte[1024];
			read = in.read(buf);

			while (read > 0){
				out.write(buf,0,read);
				read = in.read(buf);
			}
			// Decodes with the platform default charset.
			return out.toString();
		} catch (CoreException e) {
		} catch (IOException e) {
		}
		// Reached when reading fails with CoreException or IOException, so the caller gets an
		// empty string.
		return "";
	}
	/**
	 * Both call sites pass the same view for both fields.
	 */
	public static class MyCompileJobListener extends JobChangeAdapter {

		public LTSACompilerView compilerview;
		final LTSACompilerView view;

		MyCompileJobListener (LTSACompilerView view, LTSACompilerView cv) {
			this.view = view;
			this.compilerview = cv;
		}
		/**
		 * done runs off the UI thread, so editor updates are posted through asyncExec.
		 */
		public void done (IJobChangeEvent event) {
			Display display = compilerview.viewer.getControl().getDisplay();

			display.asyncExec (new Runnable() {
				public void run() {
					// A non-empty error string from LTSAFunctions is turned into a problem marker
					// at its recorded line and position.
					if (compilerview.mpe!=null && view.LTSAfunctions.error.length() > 0) {
						compilerview.mpe.createMarkerProblem (view.LTSAfunctions.errorline, view.LTSAfunctions.errorpos, view.LTSAfunctions.error);
					}
					if (compilerview.mpe!=null){
						compilerview.mpe.setCurrentState(view.LTSAfunctions.getCurrentState() );
						compilerview.mpe.updateDraw();
					}
				}
			});
		}
	}

	/**
	 * Written as the status line's error message, which takes precedence over an ordinary status
	 * message. Nothing happens if the action bars or manager are null.
	 */
	private void SetStatusLine (String msg) {
		IActionBars actionbars= getViewSite().getActionBars();
		if (actionbars!=null) {
			IStatusLineManager slm = actionbars.getStatusLineManager();
			if (slm!=null)
				slm.setErrorMessage(msg);
		}
	}

	/**
	 * Returns the output text currently shown in the viewer.
	 */
	final String getdocString () {
		return viewer.getDocument().get();
	}
}
