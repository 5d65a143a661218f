/*
 * Menu action that compiles the active editor's FSP text.
 */
package syrerix.editor.ui.actions;

public class CompileAction extends LTSAEditorActions {

	public void run() {
		getActiveEditor().doCompile();
	}
}
