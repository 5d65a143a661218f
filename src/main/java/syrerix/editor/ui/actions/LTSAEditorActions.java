package syrerix.editor.ui.actions;

import org.eclipse.jface.action.Action;

public class LTSAEditorActions extends Action {
}
