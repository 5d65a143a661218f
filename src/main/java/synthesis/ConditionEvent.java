package synthesis;

/**
 * Adds no fields or behaviour; the type alone separates condition labels from other events.
 */
class ConditionEvent extends Event {
	/**
	 * Constructs a Condition event.
	 * 
	 * @param label Label of the condition event
	 */
	public ConditionEvent(String label) {
		super (label);
	}
}
