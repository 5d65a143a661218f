package synthesis;

import java.util.Arrays;

/**
 * An ordered sequence of events.
 */
class Trace {
	private Event[] events;

	Trace(Event... events) {
		// The array is stored as given; if the caller passes its own array and later changes it,
		// this trace changes too.
		this.events = events;
	}

	/**
	 * Returns the labels in order, separated by commas
	 */
	public String getString() {
		// An empty trace gives "".
		String result = "";
		for (int i = 0; i < events.length; i++) {
			if (i > 0)
				result = result + ",";
			result = result + events[i].label;
		}
		return result;
	}

	public boolean equals(Object o) {
		if (o instanceof Trace)
			return Arrays.equals(events, ((Trace)o).events);
		else
			return false;
	}

	public int hashCode() {
		return Arrays.hashCode(events);
	}
}
