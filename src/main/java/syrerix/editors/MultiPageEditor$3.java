package syrerix.editors;

import org.eclipse.jface.action.Action;

final class MultiPageEditor$3 extends Action {

    final MultiPageEditor editor;

    MultiPageEditor$3(MultiPageEditor editor) {
        this.editor = editor;
    }

    /**
     * Fires the owning editor's compile.
     */
    public void run() {
        editor.doCompile();
    }
}
