package ic.doc.ltsa.bpel;

public class bpelaction {

	public bpelaction(String label) {
	}

	public String getAction() {
		return "";
	}

	public String getPartner2() {
		return "";
	}

	public String getOperation() {
		return "";
	}
}
