package syrerix;

import ic.doc.ltsa.lts.CompositeState;

import java.util.Hashtable;

import syrerix.views.LTSACompilerView;

import org.eclipse.core.runtime.CoreException;

public class LTSAFunctions {

	public String result = "";

	public String error = "";

	public int errorline, errorpos;

	public boolean doParse(String source) {
		return true;
	}

	public Hashtable getParsetable() {
		return null;
	}

	public void setCompilerView(LTSACompilerView view) {
	}

	public void doCompile(String source, String name) throws CoreException {
	}

	public void doCompose(CompositeState cs) throws CoreException {
	}

	public void doAnalyse(CompositeState cs) {
	}

	public void doProgress(CompositeState cs) {
	}

	public void doMinimise(CompositeState cs) {
	}

	public CompositeState getCurrentState() {
		return null;
	}
}
