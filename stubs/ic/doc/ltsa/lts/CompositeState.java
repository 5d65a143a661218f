// Stand-in for the FSP compiler/analyser core, written from its callers in this project.
package ic.doc.ltsa.lts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.TreeSet;
import java.util.Vector;

/** The machines of a compiled composite and, once composed, their composition. */
public class CompositeState {

	public String name;

	public Vector machines = new Vector();

	public CompactState composition;

	/** The progress sets declared in the source, by name. */
	LinkedHashMap<String, String[]> progress = new LinkedHashMap<>();

	/**
	 * Builds the reachable product of the machines: shared actions synchronise, the rest
	 * interleave; ERROR in any machine is ERROR of the whole, END when every machine has ended.
	 */
	public void compose(LTSOutput out) {
		CompactState[] m = (CompactState[]) machines.toArray(new CompactState[0]);
		ArrayList<String> alpha = new ArrayList<>();
		for (CompactState c : m) {
			for (String a : c.alphabet) if (!alpha.contains(a)) alpha.add(a);
		}
		int[][] local = new int[m.length][alpha.size()]; // each machine's index of each action
		for (int j = 0; j < m.length; j++) {
			for (int a = 0; a < alpha.size(); a++) local[j][a] = Arrays.asList(m[j].alphabet).indexOf(alpha.get(a));
		}
		HashMap<String, Integer> number = new HashMap<>();
		ArrayList<int[]> tuples = new ArrayList<>();
		ArrayList<int[]> rows = new ArrayList<>();
		tuples.add(new int[m.length]);
		number.put(Arrays.toString(tuples.get(0)), 0);
		int ntrans = 0, end = -1;
		for (int i = 0; i < tuples.size(); i++) {
			int[] tuple = tuples.get(i);
			boolean ended = true;
			for (int j = 0; j < m.length; j++) ended &= tuple[j] == m[j].endState;
			if (ended) end = i;
			ArrayList<Integer> row = new ArrayList<>();
			for (int a = 0; a < alpha.size(); a++) {
				ArrayList<int[]> next = new ArrayList<>();
				next.add(tuple);
				boolean error = false, blocked = false;
				for (int j = 0; j < m.length && !blocked; j++) {
					if (local[j][a] < 0) continue;
					ArrayList<int[]> moved = new ArrayList<>();
					int[] tr = m[j].states[tuple[j]];
					blocked = true;
					for (int k = 0; k < tr.length; k += 2) {
						if (tr[k] != local[j][a]) continue;
						blocked = false;
						if (tr[k + 1] == CompactState.ERROR) {
							error = true;
							continue;
						}
						for (int[] t : next) {
							int[] c = t.clone();
							c[j] = tr[k + 1];
							moved.add(c);
						}
					}
					next = moved;
				}
				if (blocked) continue;
				if (error) {
					row.add(a);
					row.add(CompactState.ERROR);
				}
				for (int[] t : next) {
					Integer n = number.get(Arrays.toString(t));
					if (n == null) {
						number.put(Arrays.toString(t), n = tuples.size());
						tuples.add(t);
					}
					row.add(a);
					row.add(n);
				}
			}
			int[] r = new int[row.size()];
			for (int k = 0; k < r.length; k++) r[k] = row.get(k);
			rows.add(r);
			ntrans += r.length / 2;
		}
		CompactState c = new CompactState();
		c.name = name;
		c.alphabet = alpha.toArray(new String[0]);
		c.maxStates = tuples.size();
		c.states = rows.toArray(new int[0][]);
		c.endState = end;
		composition = c;
		String parts = "";
		for (CompactState p : m) parts += (parts.length() > 0 ? " || " : "") + p.name;
		out.outln("Composition:");
		out.outln(name + " = " + parts);
		out.outln("States: " + c.maxStates + " Transitions: " + ntrans);
	}

	/** Finds, breadth first, the shortest trace to a deadlock or to ERROR in the composition. */
	public void analyse(LTSOutput out) {
		long start = System.currentTimeMillis();
		CompactState c = composition;
		int[] parent = search(c);
		String found = null;
		ArrayList<String> trace = null;
		// States are numbered breadth first, so the first found has the shortest trace.
		for (int s = 0; s < c.maxStates && found == null; s++) {
			if (c.states[s].length == 0 && s != c.endState) {
				found = "DEADLOCK";
				trace = trace(c, parent, s);
			}
			for (int k = 0; k < c.states[s].length && found == null; k += 2) {
				if (c.states[s][k + 1] != CompactState.ERROR) continue;
				trace = trace(c, parent, s);
				trace.add(c.alphabet[c.states[s][k]]);
				found = "property violation in " + violator(trace);
			}
		}
		if (found == null) {
			out.outln("No deadlocks/errors");
		} else {
			out.outln("Trace to " + found + ":");
			for (String a : trace) out.outln("\t" + a);
		}
		out.outln("Analysed in: " + (System.currentTimeMillis() - start) + "ms");
	}

	/**
	 * Checks each progress set (with none declared, that every action of the alphabet occurs)
	 * against each terminal set of states of the composition.
	 */
	public void checkProgress(LTSOutput out) {
		CompactState c = composition;
		int n = c.maxStates;
		int[] parent = search(c);
		ArrayList<Integer>[] pred = new ArrayList[n];
		for (int s = 0; s < n; s++) pred[s] = new ArrayList<>();
		for (int s = 0; s < n; s++) {
			for (int k = 1; k < c.states[s].length; k += 2) {
				if (c.states[s][k] >= 0) pred[c.states[s][k]].add(s);
			}
		}
		boolean[] done = new boolean[n];
		boolean violated = false;
		for (int s = 0; s < n; s++) {
			if (done[s]) continue;
			// s is in a terminal set when every state it reaches reaches it back.
			boolean[] fwd = reach(c, s, null), back = reach(c, s, pred);
			boolean terminal = true;
			for (int t = 0; t < n; t++) terminal &= !fwd[t] || back[t];
			if (!terminal) continue;
			TreeSet<String> acts = new TreeSet<>();
			for (int t = 0; t < n; t++) {
				if (!fwd[t]) continue;
				done[t] = true;
				for (int k = 0; k < c.states[t].length; k += 2) {
					if (c.states[t][k + 1] >= 0) acts.add(c.alphabet[c.states[t][k]]);
				}
			}
			if (acts.isEmpty()) continue; // a deadlock or END, not a cycle
			ArrayList<String> names = new ArrayList<>();
			for (String p : progress.keySet()) {
				boolean met = false;
				for (String a : progress.get(p)) met |= acts.contains(a);
				if (!met) names.add(p);
			}
			if (progress.isEmpty()) {
				TreeSet<String> missing = new TreeSet<>(Arrays.asList(c.alphabet));
				missing.removeAll(acts);
				if (!missing.isEmpty()) names.add(set(missing));
			}
			for (String p : names) {
				violated = true;
				out.outln("Progress violation: " + p);
				out.outln("Trace to terminal set of states:");
				for (String a : trace(c, parent, s)) out.outln("\t" + a);
				out.outln("Actions in terminal set:");
				out.outln("\t" + set(acts));
			}
		}
		if (!violated) out.outln("No progress violations detected.");
	}

	/** Replaces the composition by one with its strongly bisimilar states merged. */
	public void minimise(LTSOutput out) {
		CompactState c = composition;
		int n = c.maxStates;
		int[] block = new int[n];
		if (c.endState >= 0) block[c.endState] = 1; // END is kept apart from STOP
		// Splits blocks by their states' moves until no block splits.
		for (int count = -1;;) {
			HashMap<String, Integer> sig = new HashMap<>();
			int[] nb = new int[n];
			for (int s = 0; s < n; s++) {
				String key = block[s] + ":" + moves(c, s, block);
				if (!sig.containsKey(key)) sig.put(key, sig.size());
				nb[s] = sig.get(key);
			}
			if (sig.size() == count) break;
			count = sig.size();
			block = nb;
		}
		// Numbers the blocks breadth first from the initial state's.
		int[] number = new int[n];
		Arrays.fill(number, -1);
		ArrayList<Integer> rep = new ArrayList<>();
		number[block[0]] = 0;
		rep.add(0);
		for (int i = 0; i < rep.size(); i++) {
			int[] tr = c.states[rep.get(i)];
			for (int k = 1; k < tr.length; k += 2) {
				if (tr[k] >= 0 && number[block[tr[k]]] < 0) {
					number[block[tr[k]]] = rep.size();
					rep.add(tr[k]);
				}
			}
		}
		CompactState m = new CompactState();
		m.name = c.name;
		m.alphabet = c.alphabet;
		m.maxStates = rep.size();
		m.states = new int[m.maxStates][];
		for (int i = 0; i < m.maxStates; i++) {
			int[] tr = c.states[rep.get(i)];
			ArrayList<Integer> row = new ArrayList<>();
			HashSet<String> seen = new HashSet<>();
			for (int k = 0; k < tr.length; k += 2) {
				int t = tr[k + 1] < 0 ? tr[k + 1] : number[block[tr[k + 1]]];
				if (!seen.add(tr[k] + " " + t)) continue;
				row.add(tr[k]);
				row.add(t);
			}
			m.states[i] = row.stream().mapToInt(Integer::intValue).toArray();
		}
		m.endState = c.endState < 0 ? -1 : number[block[c.endState]];
		composition = m;
		out.outln("Minimised States: " + m.maxStates);
	}

	private static String moves(CompactState c, int s, int[] block) {
		TreeSet<String> set = new TreeSet<>();
		for (int k = 0; k < c.states[s].length; k += 2) {
			int t = c.states[s][k + 1];
			set.add(c.states[s][k] + ">" + (t < 0 ? t : block[t]));
		}
		return set.toString();
	}

	/** Breadth-first parents: for each state, the state it was first reached from. */
	private static int[] search(CompactState c) {
		int[] parent = new int[c.maxStates];
		Arrays.fill(parent, -1);
		ArrayList<Integer> queue = new ArrayList<>();
		queue.add(0);
		parent[0] = 0;
		for (int i = 0; i < queue.size(); i++) {
			int[] tr = c.states[queue.get(i)];
			for (int k = 1; k < tr.length; k += 2) {
				if (tr[k] >= 0 && parent[tr[k]] < 0) {
					parent[tr[k]] = queue.get(i);
					queue.add(tr[k]);
				}
			}
		}
		return parent;
	}

	private static ArrayList<String> trace(CompactState c, int[] parent, int s) {
		ArrayList<String> trace = new ArrayList<>();
		for (; s != 0; s = parent[s]) {
			int[] tr = c.states[parent[s]];
			for (int k = 0; k < tr.length; k += 2) {
				if (tr[k + 1] == s) {
					trace.add(0, c.alphabet[tr[k]]);
					break;
				}
			}
		}
		return trace;
	}

	/** The states reachable from s, or with pred given, those that reach s. */
	private static boolean[] reach(CompactState c, int s, ArrayList<Integer>[] pred) {
		boolean[] seen = new boolean[c.maxStates];
		ArrayList<Integer> queue = new ArrayList<>();
		queue.add(s);
		seen[s] = true;
		for (int i = 0; i < queue.size(); i++) {
			ArrayList<Integer> to = new ArrayList<>();
			if (pred != null) to = pred[queue.get(i)];
			else for (int k = 1; k < c.states[queue.get(i)].length; k += 2) to.add(c.states[queue.get(i)][k]);
			for (int t : to) {
				if (t >= 0 && !seen[t]) {
					seen[t] = true;
					queue.add(t);
				}
			}
		}
		return seen;
	}

	/** The machine that reaches ERROR on the trace's last action. */
	private String violator(ArrayList<String> trace) {
		for (Object o : machines) {
			CompactState m = (CompactState) o;
			HashSet<Integer> at = new HashSet<>();
			at.add(0);
			boolean error = false;
			for (String a : trace) {
				int i = Arrays.asList(m.alphabet).indexOf(a);
				if (i < 0) continue;
				HashSet<Integer> next = new HashSet<>();
				error = false;
				for (int s : at) {
					for (int k = 0; k < m.states[s].length; k += 2) {
						if (m.states[s][k] != i) continue;
						if (m.states[s][k + 1] == CompactState.ERROR) error = true;
						else next.add(m.states[s][k + 1]);
					}
				}
				at = next;
			}
			if (error) return m.name;
		}
		return name;
	}

	private static String set(TreeSet<String> s) {
		return "{" + String.join(", ", s) + "}";
	}
}
