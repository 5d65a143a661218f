package syrerix;

import ic.doc.ltsa.lts.CompositeState;
import ic.doc.ltsa.lts.LTSCompiler;
import ic.doc.ltsa.lts.LTSException;
import ic.doc.ltsa.lts.LTSInput;
import ic.doc.ltsa.lts.LTSOutput;

import java.util.Hashtable;

import syrerix.views.LTSACompilerView;

import org.eclipse.core.runtime.CoreException;

/**
 * Parses, compiles and checks FSP with the core for LTSACompilerView. Compile, compose and
 * progress write to the compiler view when one is set; everything else, and all output when no
 * view is set, goes to result.
 */
public class LTSAFunctions {

	public String result = "";

	public String error = "";

	public int errorline, errorpos;

	private Hashtable parsetable;

	private LTSACompilerView view;

	private CompositeState current;

	/**
	 * Reads a source as LTSADrawView.SyreRixIO does, and writes to the view or to result; output
	 * to result starts it afresh.
	 */
	private class IO implements LTSInput, LTSOutput {
		String src;
		int pos = -1;
		boolean toView;

		IO(String src, boolean toView) {
			this.src = src;
			this.toView = toView;
			// Output headed for result clears it when the IO is made, so result holds only the
			// latest call's output.
			if (!toView) result = "";
		}

		public char nextChar() {
			pos++;
			// Past the end, pos is stepped back and 0 returned, so repeated reads keep giving 0.
			// With "ab", after a, b and 0, backChar gives a.
			if (pos < src.length()) return src.charAt(pos);
			pos--;
			return (char) 0;
		}

		public char backChar() {
			pos--;
			return pos < 0 ? (char) 0 : src.charAt(pos);
		}

		public int getMarker() {
			return pos;
		}

		public void out(String str) {
			// toView is only true when view was set at construction, so view is non-null here.
			if (toView) view.addOutToCompilerView(str);
			else result += str;
		}

		public void outln(String str) {
			if (toView) view.addtoCompilerView(str + "\n");
			else result += str + "\n";
		}

		public void clearOutput() {
			if (toView) view.clearView();
			else result = "";
		}

		public void showOutput() {
		}
	}

	/** Parses source; on an error sets error, errorline (from 1) and errorpos, and returns false. */
	public boolean doParse(String source) {
		return parse(new LTSCompiler(new IO(source, false), null), source);
	}

	private boolean parse(LTSCompiler compiler, String source) {
		parsetable = compiler.composites;
		try {
			compiler.parse();
			error = "";
			return true;
		} catch (LTSException e) {
			error = e.getMessage();
			errorpos = e.pos;
			errorline = 1;
			for (int i = 0; i < e.pos && i < source.length(); i++) {
				if (source.charAt(i) == '\n') errorline++;
			}
			return false;
		}
	}

	/** The composites' names (without "||") after the last parse. */
	public Hashtable getParsetable() {
		return parsetable;
	}

	public void setCompilerView(LTSACompilerView view) {
		this.view = view;
	}

	/**
	 * Compiles the composite name, else the last one defined, else every process as DEFAULT,
	 * and makes it the current state.
	 */
	public void doCompile(String source, String name) throws CoreException {
		IO io = new IO(source, view != null);
		LTSCompiler compiler = new LTSCompiler(io, io);
		// Cleared first so a failed parse leaves no current state.
		current = null;
		if (parse(compiler, source)) current = compiler.compile(name);
		else io.outln("ERROR line " + errorline + ": " + error);
	}

	public void doCompose(CompositeState cs) throws CoreException {
		cs.compose(new IO("", view != null));
		current = cs;
	}

	public void doAnalyse(CompositeState cs) {
		// Analysis and minimisation always write to result, never to the view.
		IO io = new IO("", false);
		// The state is composed only when it has no composition yet, and the compose output also
		// goes to result.
		if (cs.composition == null) cs.compose(io);
		cs.analyse(io);
	}

	public void doProgress(CompositeState cs) {
		IO io = new IO("", view != null);
		if (cs.composition == null) cs.compose(io);
		cs.checkProgress(io);
	}

	public void doMinimise(CompositeState cs) {
		IO io = new IO("", false);
		if (cs.composition == null) cs.compose(io);
		cs.minimise(io);
	}

	public CompositeState getCurrentState() {
		return current;
	}
}
