package synthesis;

/**
 * Class to store Pair that are parts of behavioral models of components
 */

class Pair {

  /**
	 * A Trace
	 */
	public Trace After;

	/**
	 * Another Trace
	 */
	public Trace Until;

	/**
	 * Default Constructor
	 */
	Pair () {
		After = null;
		Until = null;
	}

	/**
	 * Constructor
	 * @param after Trace
	 * @param until Trace
	 */
	Pair (Trace after, Trace until) {
		After = after;
		Until = until;
	}

	/**
	 * Returns the pair as a string
	 */
	public String getString() {
		String result = "After:";
		if (After == null)
			result = result + "null";
		else
			result = result + After.getString();

		result = result + " Until:";
		if (Until == null)
			result = result + "null";
		else
			result = result + Until.getString();

		return result;
	}

	/**
	 * Checks if it is an after state
	 * @return true if it is an after state, and false otherwise
	 */
	public boolean isAfterState () {
		// Only Until is tested, so a pair with both traces null counts as an after state.
		if (Until == null)
			return true;
		return false;
	}

	/**
	 * Checks if it is an until state
	 * @return true if it is an until state, and false otherwise
	 */
	public boolean isUntilState () {
		if (Until != null)
			return true;
		return false;
	}

	/**
	 * Checks equality between two pair
	 * @param p Pair
	 * @return true if the pair is equal to current pair, and false otherwise
	 */
	public boolean myEquals(Pair p) {
		// Either trace may be null (e.g. an after state has no Until)
		boolean afterEqual = (After == null) ? p.After == null : After.equals(p.After);
		// Throws NullPointerException if p is null; equals avoids this because instanceof is false
		// for null.
		boolean untilEqual = (Until == null) ? p.Until == null : Until.equals(p.Until);
		if (afterEqual && untilEqual)
			return true;
		return false;
	}

	/**
	 * Checks equality between two pair
	 * @param o Pair
	 * @return true if the first pair is equal to second pair, and false otherwise
	 */
	public boolean equals(Object o) {
		// hashCode is not overridden, so equal pairs can land in different hash buckets of a
		// HashMap or HashSet.
		if (o instanceof Pair)
			return myEquals((Pair)o);
		else
			return false;
	}
}
