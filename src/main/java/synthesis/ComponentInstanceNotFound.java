package synthesis;

/**
 * Checked exception, so every method that throws it must declare or catch it.
 */
class ComponentInstanceNotFound extends Exception {

	/**
	 * Constructs of Component Instance Not Found
	 */
	public ComponentInstanceNotFound() {}

	/**
	 * Constructs of Component Instance Not Found
	 */
	public ComponentInstanceNotFound(String msg) {
		super(msg);
	}
}
