package syrerix.editors;

import ic.doc.ltsa.eclipse.fsp.FSPCodeScanner;

import syrerix.syrerixPlugin;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.texteditor.DefaultRangeIndicator;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

// Basically a standard text editor
// but with some extra outlining capabilities...

public class LTSATextEditor extends TextEditor {

	protected LTSAContentOutlinePage page;

	protected MultiPageEditor mpe;

	/**
	 * Static, so each new editor replaces the scanner that getFSPCodeScanner returns to every
	 * caller.
	 */
	private static FSPCodeScanner fFSPCodeScanner;

	public static FSPCodeScanner getFSPCodeScanner() {
		return fFSPCodeScanner;
	}

	/**
	 * Constructor for LTSATextEditor.
	 */
	public LTSATextEditor(MultiPageEditor MPE) {
		super();

		mpe = MPE; // keep a reference here

		setDocumentProvider(new FSPEditorDocumentProvider());

		setSourceViewerConfiguration(new FSPEditorSourceViewerConfiguration());

		// Created after mpe is assigned, so the scanner gets this editor's MultiPageEditor.
		fFSPCodeScanner = new FSPCodeScanner(mpe);

		setRangeIndicator(new DefaultRangeIndicator());

	}

	public void setMPE(MultiPageEditor MPE) {
		mpe = MPE;
	}

	public MultiPageEditor getMPE(MultiPageEditor MPE) {
		return mpe;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see IEditorPart#doSave(IProgressMonitor)
	 */
	public void doSave(IProgressMonitor monitor) {

		// The outline is refreshed only after the save finishes, and only once getAdapter has
		// created an outline page.
		super.doSave(monitor);

		// refresh the outline after saving
		if (page != null)
			page.update();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see IAdaptable#getAdapter(Class)
	 */
	public Object getAdapter(Class key) {
		if (key.equals(IContentOutlinePage.class)) { // it'd be good to refactor all this ...

			IEditorInput input = getEditorInput();

			if (input instanceof IFileEditorInput) {

				// Each request builds a new page and replaces the one doSave refreshes. Inputs
				// that are not files fall through to the default adapter.
				page = new LTSAContentOutlinePage(((IFileEditorInput) input)
						.getFile());
				page.SetEditor(mpe);

				return page;
			}
		}

		return super.getAdapter(key);
	}

	private void showMessage(String message) {
		MessageDialog.openInformation(null, getClass().getName(), message);
	}

	public void disposeColorProvider() {
		// call the Plugin to get rid of the color provider.
		syrerixPlugin.getDefault().disposeColorProvider();
		super.dispose();
	}

}
