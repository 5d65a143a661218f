package synthesis;

/**
 * Class used to notify missing paths
 */

class PathNotFound extends Exception {
	/**
	 * Constructs Path Not Found
	 */
	public PathNotFound() {}

	/**
	 * Constructs Path Not Found
	 */
	public PathNotFound(String msg) {
		// The message is kept by Exception and returned by getMessage().
		super(msg);
	}
}
