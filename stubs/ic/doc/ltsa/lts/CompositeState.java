// Stand-in for the FSP compiler/analyser core, written from its callers in this project.
package ic.doc.ltsa.lts;

import java.util.Vector;

/** The machines of a compiled composite and, once composed, their composition. */
public class CompositeState {

	public String name;

	public Vector machines = new Vector();

	public CompactState composition;
}
