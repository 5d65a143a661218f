/*
 * Tests four things: the translation of BPEL process text into FSP, the building of a two-process
 * choreography with its ports, the reading of partner names and actions from analysis traces, and
 * the loading of FSP processes from a file. Most checks look for exact FSP fragments, so the
 * spacing in the expected strings is part of what is checked. SHOP and BANK are a matching pair:
 * the shop invokes pay on the bank over the link type PayLT, and the bank receives it. TRACE is a
 * trace of that exchange.
 */
package ic.doc.ltsa.bpel;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class bpel2fspTest {
	/**
	 * The invoke carries an outputVariable, and the expected output for it includes a reply
	 * process SHOP_INVOKE2_REPLY next to SHOP_INVOKE2.
	 */
	static final String SHOP = "<process name=\"shop\"><partners><partner name=\"bank\" serviceLinkType=\"t:PayLT\"/></partners>"
		+ "<sequence><receive partner=\"client\" operation=\"order\"/><invoke partner=\"bank\" operation=\"pay\" outputVariable=\"r\"/></sequence></process>";
	static final String BANK = "<process name=\"bank\"><partners><partner name=\"shop\" serviceLinkType=\"t:PayLT\"/></partners>"
		+ "<sequence><receive partner=\"shop\" operation=\"pay\"/></sequence></process>";
	/**
	 * Partner actions read kind_from_to_operation; request.read[0] has no such form, and the tests
	 * expect it to yield nothing.
	 */
	static final String TRACE = "\n\tinvoke_shop_bank_pay\n\trequest.read[0]\n\treceive_bank_shop_pay\nAnalysed in: 2ms\n";

	/**
	 * Each test gets a fresh directory that is removed afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The FSP text goes to its own stream while other output is discarded. loadBPEL must succeed
	 * before translateToFSP is called, and the result is only the FSP stream's text.
	 */
	static String translate(String bpel) {
		bpel2fsp b = new bpel2fsp();
		ByteArrayOutputStream fsp = new ByteArrayOutputStream();
		b.setFSPOutput(fsp);
		b.setOutput(new ByteArrayOutputStream());
		assertTrue(b.loadBPEL(bpel, false));
		b.translateToFSP(false);
		return fsp.toString();
	}

	@Test
	public void translatesBPELText() {
		String out = translate(SHOP);
		assertTrue(out, out.contains("SHOP_RECEIVE1 = (receive_client_shop_order -> END)."));
		assertTrue(out, out.contains("SHOP_INVOKE2 = (invoke_shop_bank_pay -> END)."));
		assertTrue(out, out.contains("SHOP_INVOKE2_REPLY = (reply_bank_shop_pay ->END)."));
		// The sequence runs SHOP_INVOKE2_SEQ rather than SHOP_INVOKE2, so the invoke step is
		// followed through its _SEQ form.
		assertTrue(out, out.contains("SHOP_SEQUENCE1 = SHOP_RECEIVE1 ; SHOP_INVOKE2_SEQ; END."));
		assertTrue(out, out.contains("||SHOP_BPELModel = (SHOP_SEQUENCE1)."));
	}

	@Test
	public void translatesFlowLinksAndAssigns() {
		// Link l1 joins the assign to the receive. Link l2 leaves the receive under a condition
		// that compares order.status with 'ok'.
		String flow = "<process name=\"shop\"><flow><links><link name=\"l1\"/><link name=\"l2\"/></links>"
			+ "<assign name=\"set\"><copy><from expression=\"'no'\"/><to variable=\"order\" part=\"status\"/></copy>"
			+ "<copy><from expression=\"'ok'\"/><to expression=\"order\"/></copy><source linkName=\"l1\"/></assign>"
			+ "<receive name=\"r\" partner=\"client\" operation=\"order\"><target linkName=\"l1\"/>"
			+ "<source linkName=\"l2\" transitionCondition=\"bpws:getVariableData('order','status')='ok'\"/></receive></flow></process>";
		String out = translate(flow);
		assertTrue(out, out.contains("LINK1 = (l1 -> END)."));
		assertTrue(out, out.contains("||SETSEQSRCLINK1 = (LINK1)."));
		assertTrue(out, out.contains("||SHOP_RTARGETLINK1 = (LINK1)."));
		// When indexOf equals lastIndexOf, SET_1 is defined exactly once, and that definition
		// writes index 1 of order.
		assertEquals(out, out.indexOf("SET_1 = (order.write[1] -> END)."), out.lastIndexOf("SET_1 = ("));
		// The transition condition becomes a process indexed over SHOP_IntRange that goes on to
		// LINK2 only when i is 1.
		assertTrue(out, out.contains("SHOP_RGUARDLINK2[i:SHOP_IntRange] = if (i==1) then LINK2; END."));
	}

	@Test
	public void buildsChoreographyOfTwoProcesses() {
		// Insertion order is kept, so SHOP precedes BANK in every composition expected below.
		LinkedHashMap bpel = new LinkedHashMap();
		// Adds an assign to the shop's sequence, just before the sequence closes.
		bpel.put("SHOP", SHOP.replace("</sequence>", "<assign><copy><from expression=\"'x'\"/><to variable=\"replyMsg\" part=\"text\"/></copy></assign></sequence>"));
		bpel.put("BANK", BANK);
		LinkedHashMap wsdl = new LinkedHashMap();
		// Only the shop's WSDL declares PayLT; the port architecture name below joins shop, paylt
		// and pay in lower case.
		wsdl.put("SHOP", "<d><serviceLinkType name=\"PayLT\"/><portType name=\"ShopPT\"><operation name=\"order\"/></portType></d>");
		wsdl.put("BANK", "<d><portType name=\"BankPT\"><operation name=\"pay\"/></portType></d>");
		String out = new bpel2fsp().buildChoreographyModel(bpel, wsdl);
		assertTrue(out, out.contains("||SHOP_BPELModel = (SHOP_SEQUENCE1)."));
		assertTrue(out, out.contains("||BANK_BPELModel = (BANK_SEQUENCE1)."));
		assertTrue(out, out.contains("PORT PROCESS CONNECTOR"));
		// The expected port alternates the shop's invoke with the matching receive forever.
		assertTrue(out, out.contains("SHOP_BANK_PAY_PORT_INVOKE = (invoke_shop_bank_pay->receive_shop_bank_pay->SHOP_BANK_PAY_PORT_INVOKE)."));
		assertTrue(out, out.contains("||PortArchitecture_shop_paylt_pay = (SHOP_BPELModel || BANK_BPELModel || SHOP_BANK_PAY_PORT)."));
		assertTrue(out, out.endsWith("||CompositionArchitecture = (SHOP_BPELModel || BANK_BPELModel)."));
	}

	@Test
	public void deadlockComponentsAreTracePartnersInOrder() {
		// The header marks a deadlock. The trace names shop and bank in both orders, and the
		// expected list holds each partner once, shop first.
		LinkedList parts = new bpel2fsp().getDeadlockComponentsfromBPELTrace("Trace to DEADLOCK:" + TRACE);
		assertEquals(Arrays.asList("shop", "bank"), parts);
	}

	@Test
	public void violationActionsCarryPartnersAndLabel() {
		// The header names the violated property PAY_FIRST. Each partner action yields a list of
		// caller, callee and label, and request.read[0] yields none, hence two entries.
		LinkedList acts = new bpel2fsp().getDeadlockActionsfromBPELTrace("Trace to property violation in PAY_FIRST:" + TRACE);
		assertEquals(2, acts.size());
		LinkedList a = (LinkedList)acts.get(0), r = (LinkedList)acts.get(1);
		assertEquals(Arrays.asList("shop", "bank"), a.subList(0, 2));
		// The label is trimmed before comparing, so surrounding whitespace from the trace line is
		// not part of the check.
		assertEquals("invoke_shop_bank_pay", ((String)a.get(2)).trim());
		assertEquals(Arrays.asList("bank", "shop"), r.subList(0, 2));
		assertEquals("receive_bank_shop_pay", ((String)r.get(2)).trim());
	}

	@Test
	public void loadsFSPProcessesAndSpecLabels() throws Exception {
		File f = tmp.newFile("spec.lts");
		// A comment line, two primitive processes and one composite, with no newline at the end.
		Files.writeString(f.toPath(), "// spec\nP = (a -> b -> c -> END).\n||SYS = (P).\nQ = (x -> y -> z -> END).");
		bpel2fsp b = new bpel2fsp();
		b.setOutput(new ByteArrayOutputStream());
		assertTrue(b.loadFSP(f.getPath(), true));
		// The text stored for a name runs from its = through the closing period; a composite is
		// looked up with its || prefix.
		assertEquals("= (a -> b -> c -> END).", b.GetFSPProcess("P"));
		assertEquals("= (P).", b.GetFSPProcess("||SYS"));
		assertEquals("= (x -> y -> z -> END).", b.GetFSPProcess("Q"));
		// The expected labels leave out the first action of each primitive process and take
		// nothing from the composite.
		assertEquals(Arrays.asList("b", "c", "y", "z"), b.extractFSPSpecLabels(f.getPath(), true));
	}
}
