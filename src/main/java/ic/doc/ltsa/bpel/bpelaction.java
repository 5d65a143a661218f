package ic.doc.ltsa.bpel;

/**
 * An action label kind_port_operation as buildReceiveReplyFSP writes it, split at underscores
 * like the trace parsers: invoke_shop_bank_pay gives action invoke, partner2 bank and operation
 * pay. The operation is the rest of the label after the third underscore.
 */
public class bpelaction {
	private String action = "";
	private String partner2 = "";
	private String operation = "";

	public bpelaction(String label) {
		String[] parts = label.split("_", 4);
		action = parts[0];
		partner2 = parts[2];
		operation = parts[3];
	}

	public String getAction() {
		return action;
	}

	public String getPartner2() {
		return partner2;
	}

	public String getOperation() {
		return operation;
	}
}
