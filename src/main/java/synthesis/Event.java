package synthesis;

class Event {

	Event(String label) {
	}
}
