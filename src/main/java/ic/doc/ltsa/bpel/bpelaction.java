package ic.doc.ltsa.bpel;

/**
 * An action label kind_port_operation as buildReceiveReplyFSP writes it, split at underscores
 * like the trace parsers: invoke_shop_bank_pay gives action invoke, partner2 bank and operation
 * pay. The operation is the rest of the label after the third underscore. Parts that a label
 * lacks stay "", so replyMsg.text.write[0] is simply not an invoke.
 */
public class bpelaction {
	private String action = "";
	private String partner2 = "";
	private String operation = "";

	public bpelaction(String label) {
		// Limit 4 keeps any further underscores in the operation: invoke_a_b_c_d gives operation
		// c_d. A label with no underscore sets only the action.
		String[] parts = label.split("_", 4);
		action = parts[0];
		if (parts.length > 2) partner2 = parts[2];
		if (parts.length > 3) operation = parts[3];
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
