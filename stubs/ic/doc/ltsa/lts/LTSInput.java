// Stand-in for the FSP compiler/analyser core, written from its callers in this project.
package ic.doc.ltsa.lts;

/** Source characters for the compiler, read one at a time. */
public interface LTSInput {

	char nextChar();

	char backChar();

	int getMarker();
}
