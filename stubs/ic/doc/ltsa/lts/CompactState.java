// Stand-in for the FSP compiler/analyser core, written from its callers in this project.
package ic.doc.ltsa.lts;

/**
 * A labelled transition system. States are numbered from 0, the initial state; the target
 * ERROR is -1.
 */
public class CompactState {

	public static final int ERROR = -1;

	public String name;

	public String[] alphabet;

	public int maxStates;

	/** For each state, pairs of ints: an index into alphabet, then the target state. */
	public int[][] states;

	/** The state that stands for END, or -1 when the machine has none. */
	public int endState = -1;

	/**
	 * Writes one line a state, such as "Q0 = (a -> Q1 | b -> Q2),", the last ending with "."; a
	 * state without transitions is STOP, or END. Each line carries its own "\n".
	 */
	public void printTransitions(LTSOutput output) {
		for (int s = 0; s < maxStates; s++) {
			String line = "Q" + s + " = ";
			if (states[s].length == 0) line += s == endState ? "END" : "STOP";
			for (int k = 0; k < states[s].length; k += 2) {
				int t = states[s][k + 1];
				line += (k == 0 ? "(" : " | ") + alphabet[states[s][k]] + " -> " + (t == ERROR ? "ERROR" : "Q" + t);
			}
			if (states[s].length > 0) line += ")";
			output.out(line + (s < maxStates - 1 ? ",\n" : ".\n"));
		}
	}
}
