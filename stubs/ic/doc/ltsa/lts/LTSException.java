// Stand-in for the FSP compiler/analyser core, written from its callers in this project.
package ic.doc.ltsa.lts;

/** A parse or compile error: its message and the character offset in the source. */
public class LTSException extends Exception {

	public int pos;

	public LTSException(String message, int pos) {
		super(message);
		this.pos = pos;
	}
}
