package synthesis;

/**
 * Class to deal with components that share event labels inconsistently 
 */
class InconsistentLabelUse extends Exception {

	/**
	 * Constructs Inconsistent label use 
	 */
	public InconsistentLabelUse() {}

	/**
	 * Constructs Inconsistent label use 
	 */
	public InconsistentLabelUse(String msg) {
		// The message is kept by Exception and returned by getMessage().
		super(msg);
	}
}
