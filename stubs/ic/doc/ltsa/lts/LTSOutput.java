// Stand-in for the FSP compiler/analyser core, written from its callers in this project.
package ic.doc.ltsa.lts;

/** Where the compiler and the analyser write their messages. */
public interface LTSOutput {

	void out(String str);

	void outln(String str);

	void clearOutput();

	void showOutput();
}
