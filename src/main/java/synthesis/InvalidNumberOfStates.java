package synthesis;

/**
 * Class to deal with component instance instantiating with bad number of states
 */
class InvalidNumberOfStates extends Exception {

	/**
	 * Constructs Invalid Number Of States
	 */
	public InvalidNumberOfStates() {}

	/**
	 * Constructs Invalid Number Of States
	 */
	public InvalidNumberOfStates(String msg) {
		// Checked exception; callers that create instances must declare or handle it.
		super(msg);
	}
}
