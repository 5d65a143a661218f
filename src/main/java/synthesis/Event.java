package synthesis;

/**
 * An event, known by its label: events with equal labels are equal.
 */
class Event {
	String label;

	Event(String label) {
		this.label = label;
	}

	public boolean equals(Object o) {
		if (o instanceof Event)
			return label.equals(((Event)o).label);
		else
			return false;
	}

	/**
	 * Built from the label alone to stay consistent with equals.
	 */
	public int hashCode() {
		return label.hashCode();
	}
}
