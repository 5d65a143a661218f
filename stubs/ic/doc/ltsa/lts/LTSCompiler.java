// Stand-in for the FSP compiler/analyser core, written from its callers in this project.
package ic.doc.ltsa.lts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Parses a small subset of FSP read through an LTSInput: processes (prefix, choice, local
 * processes, STOP, END, ERROR, sequences, alphabet extension), properties, progress sets and
 * composites. Parsing compiles every process; compile then gathers a composite's machines.
 */
public class LTSCompiler {

	/** The parse table: each composite's name (without "||") and the names of its parts. */
	public Hashtable composites = new Hashtable();

	private LTSInput input;
	private LTSOutput output;
	private LinkedHashMap<String, Def> processes = new LinkedHashMap<>();
	private LinkedHashMap<String, String[]> progress = new LinkedHashMap<>();
	private Hashtable<String, Vector<Integer>> compositePos = new Hashtable<>();
	private Hashtable<String, Vector> compositeMachines = new Hashtable<>();
	private String lastComposite;
	private Def cur;

	// The lexer: the current character and the current token, its kind and offset.
	private char ch;
	private String tok;
	private char kind; // 'U' upper-case name, 'L' lower-case name, 'S' symbol, 'E' end of input
	private int tokPos;

	public LTSCompiler(LTSInput input, LTSOutput output) {
		this.input = input;
		this.output = output;
	}

	/** Reads the whole source and compiles its processes; the parse table lists its composites. */
	public void parse() throws LTSException {
		ch = input.nextChar();
		next();
		// Only this subset of FSP is read here. Constants, ranges, indexed actions, relabelling
		// and hiding all stop with "unsupported", whereas the full FSP compiler accepts them.
		while (kind != 'E') {
			if (tok.equals("||")) composite();
			else if (tok.equals("property")) { next(); process(true); }
			else if (tok.equals("progress")) progress();
			else if (kind == 'U') process(false);
			else throw new LTSException("unsupported: " + tok, tokPos);
		}
		for (Def d : processes.values()) machine(d);
		for (Object n : composites.keySet()) machines((String) n, new Vector());
	}

	/**
	 * Gathers the machines of the composite name; when no composite has that name, of the last
	 * one defined; with none, of every process in parallel as DEFAULT.
	 */
	public CompositeState compile(String name) {
		if (!composites.containsKey(name)) name = lastComposite;
		CompositeState cs = new CompositeState();
		cs.name = name == null ? "DEFAULT" : name;
		if (name == null) {
			for (Def d : processes.values()) cs.machines.add(d.machine);
		} else {
			cs.machines.addAll(compositeMachines.get(name));
		}
		cs.progress = progress;
		for (Object m : cs.machines) output.outln("Compiled: " + ((CompactState) m).name);
		return cs;
	}

	// ---- lexer

	private int here() {
		// At the end nextChar does not move on, so the end is one past the marker.
		return ch == 0 ? input.getMarker() + 1 : input.getMarker();
	}

	private static boolean nameChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_';
	}

	private void next() throws LTSException {
		for (;;) { // blanks and comments
			while (ch != 0 && Character.isWhitespace(ch)) ch = input.nextChar();
			if (ch != '/') break;
			int p = here();
			ch = input.nextChar();
			if (ch == '/') {
				while (ch != 0 && ch != '\n') ch = input.nextChar();
			} else if (ch == '*') {
				char last = 0;
				ch = input.nextChar();
				while (ch != 0 && !(last == '*' && ch == '/')) { last = ch; ch = input.nextChar(); }
				if (ch == 0) throw new LTSException("comment not closed", p);
				ch = input.nextChar();
			} else throw new LTSException("unsupported: /", p);
		}
		tokPos = here();
		if (ch == 0) {
			kind = 'E';
			tok = "end of input";
		} else if (Character.isLetter(ch)) {
			kind = Character.isUpperCase(ch) ? 'U' : 'L';
			StringBuilder b = new StringBuilder();
			for (;;) {
				if (nameChar(ch)) {
					b.append(ch);
					ch = input.nextChar();
				} else if (ch == '.' && kind == 'L') {
					// A dot belongs to an action name only when a name character follows it.
					char c = input.nextChar();
					if (!nameChar(c)) {
						if (c != 0) input.backChar();
						break;
					}
					b.append('.');
					ch = c;
				} else break;
			}
			tok = b.toString();
		} else {
			kind = 'S';
			char c = ch;
			ch = input.nextChar();
			if ((c == '-' && ch == '>') || (c == '|' && ch == '|')) {
				tok = "" + c + ch;
				ch = input.nextChar();
			} else if ("|,.;=(){}+".indexOf(c) >= 0) {
				tok = "" + c;
			} else throw new LTSException("unsupported: " + c, tokPos);
		}
	}

	// ---- parser

	private boolean accept(String s) throws LTSException {
		if (!tok.equals(s)) return false;
		next();
		return true;
	}

	private void expect(String s) throws LTSException {
		if (!accept(s)) throw new LTSException("expected " + s + ", found " + tok, tokPos);
	}

	private String name(char k, String what) throws LTSException {
		if (kind != k) throw new LTSException("expected " + what + ", found " + tok, tokPos);
		String n = tok;
		next();
		return n;
	}

	private boolean terminal() {
		return tok.equals("STOP") || tok.equals("END") || tok.equals("ERROR");
	}

	private ArrayList<String> set() throws LTSException {
		ArrayList<String> s = new ArrayList<>();
		expect("{");
		do {
			s.add(name('L', "an action"));
		} while (accept(","));
		expect("}");
		return s;
	}

	private void progress() throws LTSException {
		next();
		String n = name('U', "a progress name");
		expect("=");
		progress.put(n, set().toArray(new String[0]));
	}

	/**
	 * A composite here may list only plain process or composite names joined by "||". The full FSP
	 * compiler also accepts labelled, shared and relabelled parts, which this stub rejects.
	 */
	private void composite() throws LTSException {
		next();
		Vector<Integer> pos = new Vector<>();
		pos.add(tokPos);
		String n = name('U', "a composite name");
		expect("=");
		expect("(");
		Vector parts = new Vector();
		do {
			pos.add(tokPos);
			parts.add(name('U', "a process name"));
		} while (accept("||"));
		expect(")");
		expect(".");
		composites.put(n, parts);
		compositePos.put(n, pos);
		lastComposite = n;
	}

	private void process(boolean property) throws LTSException {
		Def d = cur = new Def();
		d.pos = tokPos;
		d.name = name('U', "a process name");
		d.property = property;
		processes.put(d.name, d);
		String local = d.name; // its node is node 0, the initial state
		for (;;) {
			expect("=");
			d.defined.add(local);
			body(d.local(local));
			if (!accept(",")) break;
			local = name('U', "a process name");
		}
		if (accept("+")) {
			for (String a : set()) d.action(a);
		}
		expect(".");
		for (String n : d.refPos.keySet()) {
			if (!d.defined.contains(n)) throw new LTSException("undefined process " + n, d.refPos.get(n));
		}
	}

	/** A local definition's body: a local process, or a sequence of defined processes. */
	private void body(int node) throws LTSException {
		if (kind != 'U' || terminal()) {
			local(node);
			return;
		}
		int p = tokPos;
		String n = name('U', "");
		if (!tok.equals(";")) {
			cur.alias(node, cur.ref(n, p));
			return;
		}
		Seq s = new Seq();
		s.node = node;
		s.cont = cur.node();
		s.names.add(n);
		s.pos.add(p);
		for (;;) {
			expect(";");
			if (kind == 'U' && !terminal()) {
				p = tokPos;
				n = name('U', "");
				if (tok.equals(";")) {
					s.names.add(n);
					s.pos.add(p);
					continue;
				}
				cur.alias(s.cont, cur.ref(n, p));
			} else local(s.cont);
			break;
		}
		cur.seqs.add(s);
	}

	private void local(int node) throws LTSException {
		int p = tokPos;
		if (accept("(")) {
			do {
				prefix(node);
			} while (accept("|"));
			expect(")");
		} else if (accept("STOP")) {
		} else if (accept("END")) {
			cur.alias(node, cur.end());
		} else if (accept("ERROR")) {
			cur.alias(node, CompactState.ERROR);
		} else {
			cur.alias(node, cur.ref(name('U', "a process"), p));
		}
	}

	private void prefix(int node) throws LTSException {
		int a = cur.action(name('L', "an action"));
		expect("->");
		int t = cur.node();
		if (kind == 'L') prefix(t);
		else local(t);
		cur.add(node, a, t);
	}

	// ---- compiling

	private Vector machines(String name, Vector path) throws LTSException {
		Vector m = compositeMachines.get(name);
		if (m != null) return m;
		Vector<Integer> pos = compositePos.get(name);
		if (path.contains(name)) throw new LTSException(name + " is composed of itself", pos.get(0));
		path.add(name);
		m = new Vector();
		Vector parts = (Vector) composites.get(name);
		for (int i = 0; i < parts.size(); i++) {
			String p = (String) parts.get(i);
			if (processes.containsKey(p)) m.add(processes.get(p).machine);
			else if (composites.containsKey(p)) m.addAll(machines(p, path));
			else throw new LTSException("undefined process " + p, pos.get(i + 1));
		}
		compositeMachines.put(name, m);
		return m;
	}

	private CompactState machine(Def d) throws LTSException {
		if (d.machine != null) return d.machine;
		if (d.busy) throw new LTSException(d.name + " is a sequence of itself", d.pos);
		d.busy = true;
		for (Seq s : d.seqs) {
			// Copies each process in turn, its END standing for the start of the next.
			int at = s.node;
			for (int i = 0; i < s.names.size(); i++) {
				Def p = processes.get(s.names.get(i));
				if (p == null) throw new LTSException("undefined process " + s.names.get(i), s.pos.get(i));
				CompactState m = machine(p);
				int base = d.trans.size();
				for (String a : m.alphabet) d.action(a);
				for (int k = 0; k < m.maxStates; k++) d.node();
				for (int k = 0; k < m.maxStates; k++) {
					for (int j = 0; j < m.states[k].length; j += 2) {
						int t = m.states[k][j + 1];
						d.add(base + k, d.action(m.alphabet[m.states[k][j]]), t == CompactState.ERROR ? t : base + t);
					}
				}
				d.alias(at, base);
				at = m.endState < 0 ? d.node() : base + m.endState;
			}
			d.alias(at, s.cont);
		}
		// Numbers the reachable nodes breadth first from node 0.
		HashMap<Integer, Integer> number = new HashMap<>();
		ArrayList<Integer> order = new ArrayList<>();
		order.add(resolve(d, 0));
		if (order.get(0) < 0) throw new LTSException("unsupported: " + d.name + " = ERROR", d.pos);
		number.put(order.get(0), 0);
		for (int i = 0; i < order.size(); i++) {
			for (int[] t : d.trans.get(order.get(i))) {
				int r = resolve(d, t[1]);
				if (r >= 0 && !number.containsKey(r)) {
					number.put(r, order.size());
					order.add(r);
				}
			}
		}
		CompactState m = new CompactState();
		m.name = d.name;
		m.alphabet = d.alphabet.toArray(new String[0]);
		m.maxStates = order.size();
		m.states = new int[m.maxStates][];
		for (int i = 0; i < m.maxStates; i++) {
			ArrayList<int[]> ts = d.trans.get(order.get(i));
			int[] s = new int[2 * (ts.size() + (d.property ? m.alphabet.length : 0))];
			int k = 0;
			for (int[] t : ts) {
				int r = resolve(d, t[1]);
				s[k++] = t[0];
				s[k++] = r < 0 ? r : number.get(r);
			}
			// A property leads every action its state doesn't offer to ERROR.
			for (int a = 0; d.property && a < m.alphabet.length; a++) {
				boolean offered = false;
				for (int[] t : ts) offered |= t[0] == a;
				if (!offered) {
					s[k++] = a;
					s[k++] = CompactState.ERROR;
				}
			}
			m.states[i] = Arrays.copyOf(s, k);
		}
		if (number.containsKey(d.end)) m.endState = number.get(d.end);
		return d.machine = m;
	}

	private int resolve(Def d, int n) throws LTSException {
		for (int steps = 0; n >= 0 && d.alias.get(n) != Def.NONE; steps++) {
			if (steps > d.alias.size()) throw new LTSException("unguarded recursion in " + d.name, d.pos);
			n = d.alias.get(n);
		}
		return n;
	}

	/** A sequence A; B; ... of defined processes at node, followed by the local process cont. */
	private static class Seq {
		int node, cont;
		Vector<String> names = new Vector<>();
		Vector<Integer> pos = new Vector<>();
	}

	/** A process definition while it is compiled: numbered nodes, some standing for others. */
	private static class Def {
		static final int NONE = -2;
		String name;
		int pos;
		boolean property, busy;
		ArrayList<String> alphabet = new ArrayList<>();
		ArrayList<ArrayList<int[]>> trans = new ArrayList<>(); // per node: {action, target node}
		ArrayList<Integer> alias = new ArrayList<>(); // per node: NONE, ERROR or the node it is
		Hashtable<String, Integer> locals = new Hashtable<>();
		Hashtable<String, Integer> refPos = new Hashtable<>();
		Vector<String> defined = new Vector<>();
		Vector<Seq> seqs = new Vector<>();
		int end = -1;
		CompactState machine;

		int node() {
			trans.add(new ArrayList<>());
			alias.add(NONE);
			return trans.size() - 1;
		}

		int local(String n) {
			if (!locals.containsKey(n)) locals.put(n, node());
			return locals.get(n);
		}

		int ref(String n, int p) {
			if (!refPos.containsKey(n)) refPos.put(n, p);
			return local(n);
		}

		int end() {
			if (end < 0) end = node();
			return end;
		}

		int action(String a) {
			if (!alphabet.contains(a)) alphabet.add(a);
			return alphabet.indexOf(a);
		}

		void add(int node, int a, int t) {
			trans.get(node).add(new int[] {a, t});
		}

		void alias(int node, int t) {
			alias.set(node, t);
		}
	}
}
