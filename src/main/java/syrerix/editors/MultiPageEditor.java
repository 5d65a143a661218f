package syrerix.editors;

import ic.doc.ltsa.lts.CompositeState;

import java.util.Hashtable;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.part.MultiPageEditorPart;

public class MultiPageEditor extends MultiPageEditorPart {

	private CompositeState currentState;

	protected void createPages() {
	}

	public void doSave(IProgressMonitor monitor) {
	}

	public void doSaveAs() {
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	public Hashtable doParse() {
		return null;
	}

	public void doCompile() {
	}

	public void doCompose() {
	}

	public void doAnalyse() {
	}

	public void doProgress() {
	}

	public void doMinimise() {
	}

	public void moveToInEditor(int start, int end) {
	}

	public void createMarkerProblem(int line, int pos, String message) {
	}

	public void setCurrentState(CompositeState state) {
		currentState = state;
	}

	public CompositeState getCurrentState() {
		return currentState;
	}

	public void updateDraw() {
	}

	public void traceToMSC(String trace) {
	}
}
