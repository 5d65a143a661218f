/*
 * Tests LTSAFunctions' parse, compile, compose, analyse, progress and minimise operations on small
 * FSP sources. The checks read its public error, errorline, errorpos and result fields and its
 * current state. Each test uses one instance f, so every result is read before the next call
 * replaces it. compile fails the test on any compile error, and transitions gathers a machine's
 * printed transitions into one string.
 */
package syrerix;

import static org.junit.Assert.*;

import ic.doc.ltsa.bpel.bpel2fsp;
import ic.doc.ltsa.lts.CompactState;
import ic.doc.ltsa.lts.CompositeState;
import ic.doc.ltsa.lts.LTSOutput;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;

public class LTSAFunctionsTest {

	LTSAFunctions f = new LTSAFunctions();

	CompositeState compile(String src) throws Exception {
		f.doCompile(src, "DEFAULT");
		assertEquals("", f.error);
		return f.getCurrentState();
	}

	String transitions(CompactState m) {
		final StringBuilder b = new StringBuilder();
		// out and outln both append the text unchanged, so only the newlines the printed lines
		// carry themselves appear.
		m.printTransitions(new LTSOutput() {
			public void out(String s) { b.append(s); }
			public void outln(String s) { b.append(s); }
			public void clearOutput() {}
			public void showOutput() {}
		});
		return b.toString();
	}

	@Test
	public void parseListsCompositesAndLocatesErrors() {
		// Only the composites C and D are listed; the primitive processes and the comments add no
		// entries.
		assertTrue(f.doParse("// c\nA = (a.b -> A).\n/* x */ B = (b -> B).\n||C = (A || B).\n||D = (C || A)."));
		assertEquals(new TreeSet(Arrays.asList("C", "D")), new TreeSet(f.getParsetable().keySet()));
		assertEquals("", f.error);

		String src = "A = (a -> A).\n\nconst N = 3";
		assertFalse(f.doParse(src));
		assertEquals(3, f.errorline);
		// errorpos is an offset from the start of the whole source, not a column within the line.
		assertEquals(src.indexOf("const"), f.errorpos);
		assertEquals("unsupported: const", f.error);

		src = "P = (a -> Q).\n||S = (P || R).";
		assertFalse(f.doParse(src));
		assertEquals(1, f.errorline);
		assertEquals("undefined process Q", f.error);
		assertFalse(f.doParse("P = (a -> P).\n||S = (P || R)."));
		assertEquals(2, f.errorline);
		assertEquals("undefined process R", f.error);
		assertFalse(f.doParse("P = (a -> b)."));
		assertEquals("expected ->, found )", f.error);
	}

	@Test
	public void compileChoosesComposite() throws Exception {
		String src = "A = (a -> A). B = (b -> B). ||X = (A). ||Y = (B || A).";
		// X is chosen by name: it holds one machine and has no composition until composed, and
		// result lists the machines compiled.
		f.doCompile(src, "X");
		CompositeState cs = f.getCurrentState();
		assertEquals("X", cs.name);
		assertEquals(1, cs.machines.size());
		assertNull(cs.composition);
		assertEquals("Compiled: A\n", f.result);
		// With DEFAULT the test expects Y, the last composite in the source.
		assertEquals("Y", compile(src).name);
		// Without any composite, DEFAULT keeps both primitive machines.
		cs = compile("A = (a -> A). B = (b -> B).");
		assertEquals("DEFAULT", cs.name);
		assertEquals(2, cs.machines.size());

		// A failed compile clears the current state, and result carries the line and message.
		f.doCompile("A = (a -> ).", "DEFAULT");
		assertNull(f.getCurrentState());
		assertEquals("ERROR line 1: expected a process, found )\n", f.result);
	}

	@Test
	public void composeCountsAndSequences() throws Exception {
		// b is shared, so from (0,0) only a moves. The reachable states are (0,0), (1,0), (0,1)
		// and (1,1), with 1, 1, 2 and 1 moves: 4 states and 5 transitions.
		CompositeState cs = compile("A = (a -> b -> A). B = (b -> c -> B). ||C = (A || B).");
		f.doCompose(cs);
		assertEquals("Composition:\nC = A || B\nStates: 4 Transitions: 5\n", f.result);
		assertEquals(4, f.getCurrentState().composition.maxStates);

		// The sequence P is the third machine; A's END leads into B, so Q1 offers b to STOP and c
		// to END.
		cs = compile("A = (a -> END). B = (b -> STOP | c -> END). P = A; B; END.");
		assertEquals("Q0 = (a -> Q1),\nQ1 = (b -> Q2 | c -> Q3),\nQ2 = STOP,\nQ3 = END.\n",
				transitions((CompactState) cs.machines.get(2)));
	}

	@Test
	public void safetyFindsShortestDeadlockAndViolation() throws Exception {
		// invoke then receive reaches STOP after two actions, before the x branch's three, so the
		// shorter trace is reported. The time varies, hence the pattern.
		f.doAnalyse(compile("P = (invoke_shop_bank_pay -> Q | x -> x -> x -> STOP), Q = (receive_bank_shop_ok -> STOP)."));
		assertTrue(f.result, f.result.startsWith("Composition:"));
		String trace = f.result.substring(f.result.indexOf("Trace"));
		assertTrue(trace, trace.matches("Trace to DEADLOCK:\n\tinvoke_shop_bank_pay\n\treceive_bank_shop_ok\nAnalysed in: \\d+ms\n"));
		assertEquals(Arrays.asList("shop", "bank"), new bpel2fsp().getDeadlockComponentsfromBPELTrace(f.result));

		// SAFE allows a b a b, but P does a a b, so the second a breaks SAFE.
		f.doAnalyse(compile("property SAFE = (a -> b -> SAFE). P = (a -> a -> b -> P). ||S = (P || SAFE)."));
		assertTrue(f.result, f.result.contains("Trace to property violation in SAFE:\n\ta\n\ta\nAnalysed"));
		f.doAnalyse(compile("P = (a -> (b -> ERROR | c -> P))."));
		assertTrue(f.result, f.result.contains("Trace to property violation in P:\n\ta\n\tb\nAnalysed"));

		// Both machines end together after the shared a, so END is not a deadlock.
		f.doAnalyse(compile("A = (a -> END). B = (a -> END). ||C = (A || B)."));
		assertTrue(f.result, f.result.contains("No deadlocks/errors\n"));
	}

	@Test
	public void progressReportsTerminalSets() throws Exception {
		// From P, a leads to Q, which only cycles on c and d. {b} is never met there, while {c, b}
		// is met by c.
		String src = "P = (a -> Q | b -> P), Q = (c -> Q | d -> Q).";
		f.doProgress(compile(src + " progress B = {b} progress C = {c, b}"));
		assertTrue(f.result, f.result.endsWith("\nProgress violation: B\nTrace to terminal set of states:\n\ta\n"
				+ "Actions in terminal set:\n\t{c, d}\n"));
		f.doProgress(compile(src));
		// With no progress sets, the actions missing from the terminal set are reported.
		assertTrue(f.result, f.result.contains("Progress violation: {a, b}\n"));
		// Every path can reach STOP, so the only terminal set is that state, which has no actions.
		f.doProgress(compile("P = (a -> b -> P | c -> STOP)."));
		assertTrue(f.result, f.result.endsWith("No progress violations detected.\n"));
	}

	@Test
	public void minimiseMergesBisimilarStatesButNotEndWithStop() throws Exception {
		// All three states only do a, so they merge into one state with a self-loop.
		CompositeState cs = compile("P = (a -> Q), Q = (a -> R), R = (a -> P).");
		f.doMinimise(cs);
		assertTrue(f.result, f.result.endsWith("\nMinimised States: 1\n"));
		assertEquals("Q0 = (a -> Q0).\n", transitions(cs.composition));

		// END and STOP stay apart, so P and Q differ and four states remain; when both c moves go
		// to END, P and Q merge and two remain.
		f.doMinimise(compile("P = (a -> Q | c -> END), Q = (a -> P | c -> STOP)."));
		assertTrue(f.result, f.result.endsWith("\nMinimised States: 4\n"));
		f.doMinimise(compile("P = (a -> Q | c -> END), Q = (a -> P | c -> END)."));
		assertTrue(f.result, f.result.endsWith("\nMinimised States: 2\n"));
	}
}
