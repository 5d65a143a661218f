/*
 * Builds the menu and toolbar entries for a multi-page editor and keeps the workbench's global
 * edit actions pointed at whichever page is active. The constructor creates one compile action.
 * contributeToMenu places it in both a Build and a Check menu, and contributeToToolBar adds it
 * after a separator, so all three entries share one action object. setActivePage points the
 * delete, undo, redo, clipboard, select-all, find and bookmark handlers at the active page's own
 * actions, or clears them when that page is not a text editor.
 */
package syrerix.editors;

import syrerix.editor.ui.actions.CompileAction;
import syrerix.editor.ui.actions.LTSAEditorActions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;

public class MultiPageEditorContributor extends
		MultiPageEditorActionBarContributor {

	/**
	 * Last page passed to setActivePage, compared by identity so that repeat calls for the same
	 * page do nothing.
	 */
	private IEditorPart activeEditorPart;

	private LTSAEditorActions compileAction;

	/**
	 * Creates a new instance of the receiver. Creates the actions for this
	 * action bar contributor.
	 */
	public MultiPageEditorContributor() {
		super();
		// Runs here because the contribute methods read compileAction and need it already built.
		createActions();
	}

	/**
	 * Returns the action registed with the given text editor.
	 * 
	 * @return IAction or null if editor is null.
	 */
	protected IAction getAction(ITextEditor editor, String actionID) {
		// A null editor gives a null handler, which is how non-text pages leave the global actions
		// without a target.
		return (editor == null ? null : editor.getAction(actionID));
	}

	/**
	 * Extend the method to connect page specific actions
	 */
	public void setActivePage(IEditorPart part) {
		if (activeEditorPart == part)
			return;

		activeEditorPart = part;

		IActionBars actionBars = getActionBars();
		if (actionBars != null) {

			// Pages that are not text editors map to null, so every handler set below becomes
			// null.
			ITextEditor editor = (part instanceof ITextEditor) ? (ITextEditor) part
					: null;

			actionBars.setGlobalActionHandler(IWorkbenchActionConstants.DELETE,
					getAction(editor, ITextEditorActionConstants.DELETE));
			actionBars.setGlobalActionHandler(IWorkbenchActionConstants.UNDO,
					getAction(editor, ITextEditorActionConstants.UNDO));
			actionBars.setGlobalActionHandler(IWorkbenchActionConstants.REDO,
					getAction(editor, ITextEditorActionConstants.REDO));
			actionBars.setGlobalActionHandler(IWorkbenchActionConstants.CUT,
					getAction(editor, ITextEditorActionConstants.CUT));
			actionBars.setGlobalActionHandler(IWorkbenchActionConstants.COPY,
					getAction(editor, ITextEditorActionConstants.COPY));
			actionBars.setGlobalActionHandler(IWorkbenchActionConstants.PASTE,
					getAction(editor, ITextEditorActionConstants.PASTE));
			actionBars.setGlobalActionHandler(IWorkbenchActionConstants.SELECT_ALL,
					getAction(editor, ITextEditorActionConstants.SELECT_ALL));
			actionBars.setGlobalActionHandler(IWorkbenchActionConstants.FIND,
					getAction(editor, ITextEditorActionConstants.FIND));
			actionBars.setGlobalActionHandler(IWorkbenchActionConstants.BOOKMARK,
					getAction(editor, IWorkbenchActionConstants.BOOKMARK));
			// Pushes the new handlers out to the menus and toolbars.
			actionBars.updateActionBars();
		}
	}

	/**
	 * Create the actions.
	 */
	private void createActions() {

		// CompileAction is stored through its LTSAEditorActions type; only its text, tooltip and
		// image are set here.
		compileAction = new CompileAction();

		compileAction.setText("Compile");
		compileAction.setToolTipText("Compile FSP");
		compileAction
				.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
						.getImageDescriptor(ISharedImages.IMG_TOOL_NEW_WIZARD));

	}

	/**
	 * Contribute actions to the menu.
	 */
	public void contributeToMenu(IMenuManager manager) {

		IMenuManager menu = new MenuManager("&Build");
		// The Build menu goes to the front of the additions group, and the Check menu below goes
		// to its end.
		manager.prependToGroup(IWorkbenchActionConstants.MB_ADDITIONS, menu);
		menu.add(compileAction);

		IMenuManager checkmenu = new MenuManager("&Check");
		manager.appendToGroup(IWorkbenchActionConstants.MB_ADDITIONS,
				checkmenu);
		checkmenu.add(compileAction);

	}

	/**
	 * Contribute actions to the toolbar.
	 */
	public void contributeToToolBar(IToolBarManager manager) {

		manager.add(new Separator());
		manager.add(compileAction);

	}
}
