package synthesis;

/**
 * Class to deal with pairs or events that are inconsistent
 */
class InconsistentEvents extends Exception {

	/**
	 * Constructs Inconsistent events
	 */
	public InconsistentEvents() {}

	/**
	 * Constructs Inconsistent events
	 */
	public InconsistentEvents(String msg) {
		// The message is kept by Exception and returned by getMessage().
		super(msg);
	}
}
