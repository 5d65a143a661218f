package synthesis;

class Trace {

	public String getString() {
		return "";
	}
}
