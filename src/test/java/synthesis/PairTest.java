/*
 * Tests Pair, built from an optional after trace and an optional until trace: how it is classed,
 * when two pairs are equal, and its string form. trace turns each label into one Event.
 */
package synthesis;

import static org.junit.Assert.*;

import org.junit.Test;

public class PairTest {
	static Trace trace(String... labels) {
		Event[] events = new Event[labels.length];
		for (int i = 0; i < labels.length; i++)
			events[i] = new Event(labels[i]);
		return new Trace(events);
	}

	@Test
	public void classifiesAfterAndUntilStates() {
		// A null until trace makes an after state, and any non-null until trace makes an until
		// state, even when the after trace is null.
		Pair after = new Pair(trace("a"), null);
		assertTrue(after.isAfterState());
		assertFalse(after.isUntilState());
		Pair until = new Pair(trace("a"), trace("b"));
		assertFalse(until.isAfterState());
		assertTrue(until.isUntilState());
		assertTrue(new Pair(null, trace("b")).isUntilState());
	}

	@Test
	public void pairsAreEqualOverEqualTraces() {
		assertEquals(trace("a", "b").hashCode(), trace("a", "b").hashCode());
		assertEquals(new Pair(trace("a", "b"), null), new Pair(trace("a", "b"), null));
		// A ConditionEvent and an Event with the same label make equal pairs.
		assertEquals(new Pair(trace("a"), new Trace(new ConditionEvent("c"))), new Pair(trace("a"), trace("c")));
		// Equality depends on the order of events, on the trace length, and on whether an until
		// trace is present.
		assertNotEquals(new Pair(trace("a", "b"), null), new Pair(trace("b", "a"), null));
		assertNotEquals(new Pair(trace("a", "b"), null), new Pair(trace("a"), null));
		assertNotEquals(new Pair(trace("a"), null), new Pair(trace("a"), trace("c")));
	}

	@Test
	public void getStringWritesLabelsInOrder() {
		// Labels are joined by commas without spaces, and a missing trace prints as null.
		assertEquals("After:a,b Until:null", new Pair(trace("a", "b"), null).getString());
		assertEquals("After:null Until:c", new Pair(null, trace("c")).getString());
	}
}
