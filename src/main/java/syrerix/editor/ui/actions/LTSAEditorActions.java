package syrerix.editor.ui.actions;

import syrerix.editors.MultiPageEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;

/**
 * An editor menu and toolbar action that works on the active FSP editor.
 */
public class LTSAEditorActions extends Action {

	/**
	 * The active editor must be a MultiPageEditor, or the cast fails.
	 */
	protected MultiPageEditor getActiveEditor() {
		return (MultiPageEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.getActiveEditor();
	}
}
