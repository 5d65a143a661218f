package ic.doc.ltsa.bpel;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringBufferInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class bpel2fsp {
	/**
	 * DOM of the BPEL text last given to loadBPEL; translateToFSP, buildPartnerList and
	 * runAnalysis all read it, so loadBPEL must succeed before any of them runs.
	 */
	private Document bpelDoc = null;
	/**
	 * All process elements found by loadBPEL; only the first one supplies the process name.
	 */
	private NodeList processlist = null;
	private org.w3c.dom.Node currentprocessnode = null;
	/**
	 * Names that translateToFSP joins with ' || ' into the NAME_Instance process; the top-level
	 * sequence, every flow, and the OUTCOME compositions of whiles and cases are added here.
	 */
	private LinkedList CompositionList = null;
	private java.util.LinkedList WarningList = null;
	/**
	 * Case names in switch order, registered by buildSwitchFSP; buildCaseFSP takes the entry after
	 * its own to decide which condition is evaluated on else.
	 */
	private java.util.LinkedList CaseList = null;
	/**
	 * Names of the OUTCOME_ALPHABET sets declared by while and case conditions; buildSequenceFSP
	 * appends them to the top-level sequence as an alphabet extension.
	 */
	private java.util.LinkedList AlphabetList = null;
	/**
	 * Maps a variable name to the distinct values assigned to it or compared with it, in
	 * first-seen order; a value's position in that list is the integer FSP uses for it.
	 */
	private java.util.HashMap AssignValueList = null;
	/**
	 * Action labels of the process being translated: invoke, receive and reply labels, variable
	 * writes, condition reads and message actions.
	 */
	private java.util.LinkedList ActionList = null;
	/**
	 * Lowercased link names in the order buildLinkFSP met them; a link's position plus one is its
	 * LINK number.
	 */
	private java.util.LinkedList LinksList = null;
	private java.util.LinkedList constructList = null;
	private java.util.LinkedList ScopeList = null;
	private java.util.LinkedList SwitchList = null;
	private java.util.LinkedList FaultHanderList = null;
	/**
	 * Pick names written so far; its size numbers the next unnamed pick, so the first one is
	 * PICK0.
	 */
	private java.util.LinkedList PickList = null;
	/**
	 * Process name to that process's partner map (partner name to service link type, both
	 * lowercased), filled by translateToFSP and read by the two partner lookup methods.
	 */
	private java.util.HashMap ProcessPartnersList = null;
	/**
	 * Process name to a copy of its ActionList, stored only by composite translations and read
	 * through getActionListByProcessName.
	 */
	private java.util.HashMap ProcessActionList = null;
	/**
	 * Suffix for invented service link type names in buildChoreographyModel;
	 * prepareforCompositeProcess starts it at 1, so the first invented name is unknown1.
	 */
	private int serviceLinkTypeCounter = 0;
	/**
	 * Created and filled only by loadFSP reading a file: process name to the text of its
	 * definition from the '=' on.
	 */
	private java.util.HashMap FSPProcessList = null; //fsp processes
	private java.util.HashMap processList = null;
	/**
	 * Destination of writeFSPOutput; when it is null the FSP text goes to standard output instead.
	 */
	private OutputStream outFSPStream = null;
	/**
	 * Destination of writeOutput for progress and warning text, kept apart from the FSP itself.
	 */
	private OutputStream outStream = null;
	/**
	 * Counters for generated names; initCounters sets them back to 1 for every translateToFSP, so
	 * generated names restart for each process. sequenceIDCounter is shared by sequences and
	 * catches, and actionID by actions and scopes.
	 */
	private int flowIDCounter = 1;
	private int whileIDCounter = 1;
	private int sequenceIDCounter = 1;
	private int assignIDCounter = 1;
	private int actionID = 1;
	/**
	 * Numbers unnamed cases; buildSwitchFSP resets it to 0 for each switch, and initCounters
	 * leaves it alone.
	 */
	private int caseCounter = 0;
	/**
	 * Numbers wait and throw elements that lack the attribute used for their name; both share it.
	 */
	private int throwCounter = 0;
	/**
	 * Partner process found by the latest addPortActionMap call, or empty; buildChoreographyModel
	 * reads it straight after that call.
	 */
	private String tempPortPartner;

	/**
	 * Set while buildScopeFSP translates a scope's children and cleared afterwards.
	 */
	private boolean withinScope = false;
	/**
	 * When set, buildReceiveReplyFSP adds a branch to RAISEFAULT after each action;
	 * translateToFSP, buildFaultHandlersFSP and buildScopeFSP each clear it.
	 */
	private boolean hasFaultHandler = false;
	/**
	 * Upper-cased name attribute of the loaded process element; it prefixes most generated names,
	 * the variable process and the integer range, keeping separate processes' names apart.
	 */
	public String strBPELProcessName = "";

	/**
	 * Creates the per-translation lists and maps empty; FSPProcessList and processList stay null,
	 * the former until loadFSP reads a file.
	 */
	public bpel2fsp() {
		CompositionList = new LinkedList<String>();
		CaseList = new LinkedList<String>();
		AlphabetList = new LinkedList<String>();
		AssignValueList = new HashMap();
		ActionList = new LinkedList<String>();
		LinksList = new LinkedList<String>();
		ScopeList = new LinkedList<String>();
		SwitchList = new LinkedList<String>();
		FaultHanderList = new LinkedList<String>();
		constructList = new LinkedList<String>();
		PickList = new LinkedList<String>();
		ProcessPartnersList = new HashMap();
		ProcessActionList = new HashMap();
	}

	/**
	 * Returns the live list, not a copy, so its contents change with the next translateToFSP.
	 */
	public LinkedList getActionList(){
		return ActionList;
	}
	
	/**
	 * Looks up the action list stored by a composite translation; returns null when that name was
	 * never stored. Keys are strBPELProcessName values, which are upper case.
	 */
	public LinkedList getActionListByProcessName(String processname){
		LinkedList aprocessActionList=null;
		if (ProcessActionList.containsKey(processname)){
			aprocessActionList = (LinkedList)ProcessActionList.get(processname);
		}
		return aprocessActionList;
	}
	
	/*
	  get link value for processing
	  */
	private int getLinkValue(String linkvalue)
	{
		// A link that was never registered (-1) is raised to 0. Every caller adds 1 to form the
		// LINK number, so the first link registered is LINK1, as buildLinkFSP writes it.
		int value = LinksList.indexOf(linkvalue);
		if (value < 0) value = 0;
		return value;
	}

	/*
	  get the index of an assigned value for a variable, registering it if new
	  */
	private int getAssignValue(String variable, String assignvalue)
	{
		LinkedList variableLinkedList;

		if (!AssignValueList.containsKey(variable))
		{
			AssignValueList.put(variable, new LinkedList());
		}
		variableLinkedList = (LinkedList)AssignValueList.get(variable);
		if (!variableLinkedList.contains(assignvalue))
		{
			variableLinkedList.add(assignvalue);
		}
		// For variable order, values '1' then '2' give 0 and 1, and '1' again gives 0. Assigns and
		// conditions share these numbers, so a condition compares against the same index that a
		// write of the same value produced.
		return variableLinkedList.indexOf(assignvalue);
	}

	/**
	 * Whitespace and character data appear as #text children; callers skip them, and skip #comment
	 * nodes separately where they check for them.
	 */
	private boolean isTextNode(Node currentNode) {
		return currentNode.getNodeName().equals("#text");
	}

	/**
	 * Goes to the diagnostic stream, not the FSP, naming the node by its toString.
	 */
	private void reportNodeWarning(Node currentNode, String Warning) {
		writeOutput("WARNING: Construct " + currentNode + " " + Warning);
	}

	/**
	 * Dispatches on the element name; the tests are not chained with else, but the names are
	 * distinct, so at most one builder runs. An element not listed returns an empty string, which
	 * several callers treat as contributing nothing. addAlphabet reaches only the sequence
	 * builder.
	 */
	private String translateBPELNode(Node currentNode, boolean addAlphabet) {
		String currentNodeString = "";
		Document ownerDoc = null;
		NodeList currentnodelist = null;

		if (currentNode.getNodeName().compareTo("onMessage") == 0) {
			currentNodeString = buildOnMessage(currentNode);
		}
		if (currentNode.getNodeName().compareTo("catchAll") == 0) {
			currentNodeString = buildCatchFSP(currentNode, true);

		}
		if (currentNode.getNodeName().compareTo("catch") == 0) {
			currentNodeString = buildCatchFSP(currentNode, true);
		}
		if (currentNode.getNodeName().compareTo("faultHandlers") == 0) {
			currentNodeString = buildFaultHandlersFSP(currentNode);
		}
		if (currentNode.getNodeName().compareTo("scope") == 0) {
			currentNodeString = buildScopeFSP(currentNode);
		}
		if (currentNode.getNodeName().compareTo("link") == 0) {
			currentNodeString = buildLinkFSP(currentNode);
		}
		if (currentNode.getNodeName().compareTo("sequence") == 0) {
			currentNodeString = buildSequenceFSP(currentNode, true, addAlphabet);
		}
		if (currentNode.getNodeName().compareTo("assign") == 0) {
			currentNodeString = buildAssignFSP(currentNode);
		}
		if (currentNode.getNodeName().compareTo("assignment") == 0) {
			currentNodeString = buildAssignFSP(currentNode);
		}

		if (currentNode.getNodeName().compareTo("wait") == 0) {
			currentNodeString = buildWaitFSP(currentNode);
		}
		if (currentNode.getNodeName().compareTo("receive") == 0) {
			currentNodeString = buildReceiveReplyFSP(currentNode);
		}
		if (currentNode.getNodeName().compareTo("reply") == 0) {
			currentNodeString = buildReceiveReplyFSP(currentNode);
		}
		if (currentNode.getNodeName().compareTo("flow") == 0) {
			currentNodeString = buildFlowFSP(currentNode);
		}
		if (currentNode.getNodeName().compareTo("while") == 0) {
			currentNodeString = buildWhileFSP(currentNode);
		}
		if (currentNode.getNodeName().compareTo("case") == 0) {
			currentNodeString = buildCaseFSP(currentNode);
		}
		if (currentNode.getNodeName().compareTo("otherwise") == 0) {
			currentNodeString = buildCaseFSP(currentNode);
		}
		if (currentNode.getNodeName().compareTo("switch") == 0) {
			currentNodeString = buildSwitchFSP(currentNode);
		}
		if (currentNode.getNodeName().compareTo("pick") == 0) {
			currentNodeString = buildPickFSP(currentNode);
		}
		if (currentNode.getNodeName().compareTo("throw") == 0) {
			currentNodeString = buildThrow(currentNode);
		}
		if (currentNode.getNodeName().compareTo("terminate") == 0) {
			currentNodeString = buildTerminate(currentNode);
		}
		if (currentNode.getNodeName().compareTo("invoke") == 0) {
			currentNodeString = buildReceiveReplyFSP(currentNode);
		}
		// A links element makes every link element in the whole document, not just its own
		// children, emit a LINKn definition between marker comments; the branch itself returns an
		// empty string.
		if (currentNode.getNodeName().compareTo("links") == 0) {
			currentNodeString = "";
			ownerDoc = currentNode.getOwnerDocument();
			currentnodelist = ownerDoc.getElementsByTagName("link");
			writeFSPOutput("// Links start");
			for (int loop = 0; loop < currentnodelist.getLength(); loop++) {
				if (currentnodelist.item(loop).getNodeName().compareTo("link") == 0) {
					translateBPELNode(currentnodelist.item(loop),
						false);
				}
			}
			writeFSPOutput("// Links end");
		}
		return currentNodeString;
	}

	/**
	 * caseCounter is not reset here, because buildSwitchFSP resets it per switch. throwCounter
	 * starts at 1 here, although the field starts at 0.
	 */
	private void initCounters()
	{
		flowIDCounter = 1;
		whileIDCounter = 1;
		sequenceIDCounter = 1;
		assignIDCounter = 1;
		actionID = 1;
		throwCounter=1;
	}

	public boolean translateFSPProcess(String processname, String process) {
		boolean isendprocess = false;
		
		return isendprocess;
	}

	/**
	 * Needs loadFSP to have read a file first. It takes the ArchitectureModel definition, which
	 * loadFSP stores from its '=' on, and the text between the first '(' and the first '||': for
	 * '= (A || B).' that is 'A', giving the key '_deterministic ||A'. The looked-up text is held
	 * in str, and the method returns false.
	 */
	public boolean translateFromFSP() {
		boolean result = false;
		String archmodel = "";
		int LastArchModelProcess_pos = 0;
		int StartArchModelProcess_pos = 0;
		String str = "";

		if (!FSPProcessList.isEmpty()) {
			archmodel = GetFSPProcess("||ArchitectureModel");
			StartArchModelProcess_pos =
				archmodel.indexOf("(") + 1;
			LastArchModelProcess_pos =
				archmodel.indexOf("||");
			str =
				"_deterministic ||"
					+ archmodel
						.substring(
							StartArchModelProcess_pos,
							LastArchModelProcess_pos)
						.trim();
			str =
				GetFSPProcess(
					"_deterministic ||"
						+ archmodel
							.substring(
								StartArchModelProcess_pos,
								LastArchModelProcess_pos)
							.trim());
		}
		return result;
	}

	/**
	 * Searches only the given list, not deeper, and returns the last node with that name, or null
	 * when none matches.
	 */
	private org.w3c.dom.Node getRootNodeFromBPELDOM(NodeList currentnodelist,
		String NodeName) {
		org.w3c.dom.Node nodefound = null;
		for (int elem = 0; elem < currentnodelist.getLength(); elem++) {
			if (currentnodelist.item(elem).getNodeName().equals(NodeName)) {
				nodefound = currentnodelist.item(elem);
			}
		}
		return nodefound;
	}

	/**
	 * Clears the partner and action maps before a composite run, so lookups see only processes
	 * translated in this run.
	 */
	public void prepareforCompositeProcess()
	{
		ProcessPartnersList.clear();
		ProcessActionList.clear();
		serviceLinkTypeCounter = 1;
	}
	
	/**
	 * ':' and ';' are FSP operators (labelling and sequential composition), so 'ns:order' becomes
	 * 'ns_order'; null is returned unchanged.
	 */
	private String filterStrforFSP(String source) {
		if (source != null) {
			source = source.replace(':', '_');
			source = source.replace(';', '_');
		}
		return source;
	}

	/**
	 * Translates the loaded process: variables, fault handlers and partners first, then the root
	 * sequence or flow, then the _Instance and _BPELModel compositions. With isComposite, the
	 * action list is kept under the process name for buildChoreographyModel. The result is false
	 * in every case.
	 */
	public boolean translateToFSP(boolean isComposite) {
		boolean result = false;
		NodeList currentnodelist = null;
		org.w3c.dom.Node currentnode = null;
		String SetModelComposition = null;
		
		boolean sequenceRoot = false;
		boolean flowRoot = false;
		String mainprocess = "";
		// Cleared for each process so the flag from a previous translation does not carry over.
		hasFaultHandler = false;
		
		// Per-process state is cleared here; PickList, SwitchList, the partner and action maps and
		// caseCounter are not.
		CompositionList.clear();
		CaseList.clear();
		AlphabetList.clear();
		AssignValueList.clear();
		LinksList.clear();
		ScopeList.clear();

		ActionList.clear();
		if (ActionList.size()>0){
			writeFSPOutput("// ActionList: Size=" + ActionList.size() + " , First=" + ActionList.getFirst());
		}
		initCounters();

		// LOAD ROOT NODE

		writeFSPOutput("\n// /////////////////////////////////////////////////////////////////");
		writeFSPOutput("// START BPEL4WS Process: " + strBPELProcessName);
		writeFSPOutput("// /////////////////////////////////////////////////////////////////");

		// The document must have a process element at the top; otherwise the lookup returns null
		// and the next call throws.
		currentnode =
			getRootNodeFromBPELDOM(
				bpelDoc.getChildNodes(),
				"process");
		currentnodelist = currentnode.getChildNodes();

		//1) Collect data for variables
		currentnode =
			getRootNodeFromBPELDOM(
				currentnodelist,
				"variables");
		// Variables come first, so the integer range and variable process that later conditions
		// and writes refer to are declared before the activity definitions.
		if (currentnode != null) {
			writeOutput("// found variables - translating");
			buildvariablesFSP(currentnode);
		}

		//2) faultHandlers
		currentnode =
			getRootNodeFromBPELDOM(
				currentnodelist,
				"faultHandlers");
		if (currentnode != null) {
			writeOutput("// found faultHandlers - translating");
			buildFaultHandlersFSP(currentnode);
		}

		//3) Find partners
		currentnode =
			getRootNodeFromBPELDOM(
				currentnodelist,
				"partners");
		// Partners are keyed by the process name so that composite runs can look up each process's
		// partners later.
		if (currentnode != null) {
			writeOutput("// found partners - building partner list...");
			ProcessPartnersList.put(strBPELProcessName, buildPartnerList(currentnode));
			writeFSPOutput("\n//"+strBPELProcessName+" : Partners = " + ProcessPartnersList.size()+"/////////////////////////////////////////////////////////////////");

		}

		//4) Find the root sequence or flow
		currentnode =
			getRootNodeFromBPELDOM(
				currentnodelist,
				"sequence");
		if (currentnode != null) {
			writeOutput("// found sequence - translating");
			sequenceRoot = true;
			writeOutput("// found sequence - translating");
		}

		currentnode =
			getRootNodeFromBPELDOM(
				currentnodelist,
				"flow");
		if (currentnode != null) {
			writeOutput("// found sequence - translating");
			flowRoot = true;
		}

		// When the process has both a root sequence and a root flow, both are translated, and the
		// flow's name replaces the sequence's as mainprocess.
		if (sequenceRoot | flowRoot) {
			if (sequenceRoot) {
				currentnode =
					getRootNodeFromBPELDOM(currentnodelist, "sequence");
				writeFSPOutput("// Entry: SEQUENCE start ---------------------------");
				mainprocess =
					buildSequenceFSP(currentnode, true, true);
				writeFSPOutput("// Entry: SEQUENCE end ---------------------------");				
			}
			if (flowRoot) {
				currentnode = getRootNodeFromBPELDOM(currentnodelist, "flow");
				writeFSPOutput(
					"// Entry: FLOW start -------------------------------");
				mainprocess = buildFlowFSP(currentnode);
				writeFSPOutput("// Entry: FLOW end -------------------------------");				
			}
			
			// Joins CompositionList with ' || ': for entries P_SEQUENCE1 and FLOW1 in process P
			// this writes '||P_Instance = (P_SEQUENCE1 || FLOW1).', and an empty list gives '()'.
			SetModelComposition =
				"||"
					+ strBPELProcessName
					+ "_Instance = (";
			Iterator I;
			I = CompositionList.iterator();
			while (I.hasNext()) {
				SetModelComposition = SetModelComposition + I.next();
				if (I.hasNext()) {
					SetModelComposition =
						SetModelComposition + " || ";
				}
			}
			SetModelComposition =
				SetModelComposition + ").";
			writeFSPOutput(SetModelComposition);

			// The BPEL model wraps only the root activity's name, e.g. '||P_BPELModel =
			// (P_SEQUENCE1).'; buildChoreographyModel composes these models by name.
			SetModelComposition =
				"||"
					+ strBPELProcessName
					+ "_BPELModel = (";
				SetModelComposition =
					SetModelComposition + mainprocess;
			SetModelComposition =
				SetModelComposition + ").";
			writeFSPOutput(SetModelComposition);
		} else {
			writeOutput(
				"WARNING: NO SEQUENCE SPECIFIED!");
		}
		writeFSPOutput("// /////////////////////////////////////////////////////////////////");
		writeFSPOutput("// END BPEL4WS Process: " + strBPELProcessName);
		writeFSPOutput("// /////////////////////////////////////////////////////////////////");
		
		writeOutput("******************************************************");
		writeOutput("************ FSP SPECIFICATION END    ****************");
		writeOutput("******************************************************");
		
		// A clone is stored because ActionList is cleared at the start of the next translation.
		if (isComposite) ProcessActionList.put(strBPELProcessName, ActionList.clone());

		try {
			// The FSP stream is closed after every translation; a close failure is only printed.
			outFSPStream.close();
		} catch (Exception E) {
			E.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Ignores its argument and reads the first partners element anywhere in the document. Every
	 * partner child needs both name and serviceLinkType, or the lookup throws out of this method;
	 * a repeated name keeps its last service link type.
	 */
	private HashMap buildPartnerList(org.w3c.dom.Node PartnersNode) {
		HashMap PartnersList = new HashMap();
		NodeList currentnodelist = null;
		NodeList tempNodeList = null;
		org.w3c.dom.Node Partner = null;
		String PartnerName = "";
		String serviceLink = "";
		currentnodelist =
			bpelDoc.getElementsByTagName("partners");
		if (currentnodelist.getLength() > 0) {
			tempNodeList =
				currentnodelist.item(0).getChildNodes();
			for (int loop = 0; loop < tempNodeList.getLength();
				loop++) {
				Partner = tempNodeList.item(loop);
				if (Partner.getNodeName().compareTo("partner") == 0) {

					PartnerName =
						Partner
							.getAttributes()
							.getNamedItem("name")
							.getNodeValue()
							.toLowerCase();
					serviceLink =
						Partner
							.getAttributes()
							.getNamedItem("serviceLinkType")
							.getNodeValue()
							.toLowerCase();
					PartnersList.put(PartnerName, serviceLink);
					writeFSPOutput("// Added Partner : " + PartnerName+","+serviceLink);
					PartnerName = "";
					serviceLink = "";
				}
			}
			return PartnersList;
		} else {
			return PartnersList;
		}
	}

	/**
	 * Returns the partner's service link type without its prefix: 'lns:loanlt' becomes 'loanlt'.
	 * An unknown process or partner gives an empty string, and a value with no ':' after its first
	 * character is returned whole.
	 */
	public String getProcessPartnerPortType(String processname, String partner, String Role){
		HashMap LocalPartnerList = null;
		String result = "";
		if (ProcessPartnersList != null){
			LocalPartnerList = (HashMap)ProcessPartnersList.get(processname);
				if (LocalPartnerList != null){					
				if (LocalPartnerList.containsKey(partner)){
					result = (String)LocalPartnerList.get(partner);
					if (result.indexOf(":")>0){
						result = result.substring(result.indexOf(":")+1);
					} 
				}
			}
		}
		return result;
	}

	/**
	 * Reverse lookup: strips each stored type up to and including its first ':' (the whole value
	 * when there is none) and compares it with the lowercased argument. Every entry is checked and
	 * the last match in HashMap order wins; no match gives an empty string.
	 */
	public String getProcessPartnerByserviceLinkType(String processname, String serviceLinkType){
		HashMap LocalPartnerList = null;
		String result = "";
		if (ProcessPartnersList != null){
			LocalPartnerList = (HashMap)ProcessPartnersList.get(processname);
		    if (LocalPartnerList != null){
		    	Iterator I = LocalPartnerList.keySet().iterator();
		    	while (I.hasNext()) {
					String sltpartner = (String)I.next();
					String slt = (String)LocalPartnerList.get(sltpartner);
					slt = slt.substring(slt.indexOf(":")+1);
					if (slt.equals(serviceLinkType.toLowerCase())){ 
						result = sltpartner;
					}
		    	}
		    }
		}
		return result;
	}

	private String addPortActionMap(java.io.ByteArrayOutputStream baos, String process, String partner, String serviceLink, String operation, HashMap wsdllist) {
		// Example: process BUYER, partner seller and operation ORDER give the port name
		// BUYER_SELLER_ORDER_PORT.
		String processopname = process+"_"+partner+"_"+operation;
		String portname = processopname + "_PORT";
		portname = portname.toUpperCase();
		String partnerName = "";
		String portpartner = "";
		String porttype = "";
		String serviceLinkType = "";
		String strWSDLXML="";
		
		boolean haspartner = false;
		
		
		try {
			// Cleared first so the caller never reads a partner left over from an earlier call.
			tempPortPartner = "";
			if (wsdllist != null) {
				// The WSDL texts are searched as plain strings, not parsed. If wsdllist has no
				// entry for process, the next call throws, the catch below prints it, nothing is
				// written, and the port name is still returned.
				strWSDLXML = (String) wsdllist.get(process);
				// The offsets 22, 15 and 16 are the lengths of the searched prefixes
				// 'serviceLinkType name="', 'portType name="' and 'operation name="', so each
				// substring starts at the quoted value. Only the first occurrence of each is read,
				// and the port type is looked for only when a service link type appears after
				// index 0.
				int slbegin = strWSDLXML.indexOf("serviceLinkType name=\"");
				if (slbegin > 0) {
					int slend = strWSDLXML.indexOf("\"", slbegin +22);
					serviceLinkType = strWSDLXML.substring(slbegin +22, slend);
					int portbegin = strWSDLXML.indexOf("portType name=\"");
	
					if (portbegin > 0) {
						int portend = strWSDLXML.indexOf("\"", portbegin +15);
						porttype = strWSDLXML.substring(portbegin+15, portend);
					}
				}
	
				// Looks for a partner: in each WSDL, the first operation after the first port type
				// is compared with this operation, ignoring case. The scan does not stop at a
				// match, so the last matching process in HashMap order becomes the partner, and
				// this process's own WSDL is included in the scan.
				if (porttype.length() > 0) { 
					Iterator I = wsdllist.keySet().iterator();
	
					while (I.hasNext()) {
						if (I.hasNext()) {
							String Iprocess = (String) I.next();
							String Iwsdl = (String) wsdllist.get(Iprocess);
							int partnerptbegin = Iwsdl.indexOf("portType name=\"");
							if (partnerptbegin > 0) {
								int partnerptend = Iwsdl.indexOf("\"", partnerptbegin +15);
								int opbegin = Iwsdl.indexOf("operation name=\"",partnerptend);
								if (opbegin > 0) {
									int opend = Iwsdl.indexOf("\"", opbegin +16);
									String Iopename = Iwsdl.substring(opbegin+16, opend);
									
									if (operation.toLowerCase() .equals(Iopename.toLowerCase())) {
										haspartner = true;
										partnerName = Iprocess;
										tempPortPartner = partnerName;
										System.out.println("\nFOUND PARTNER: " + partnerName);
										portpartner = getProcessPartnerByserviceLinkType(Iprocess, serviceLinkType);
										System.out.println("\nPARTNER PORT: " + portpartner);
									}	
								}
							}
						
						}
					}
				}
			
			}
			//Write the port connector
			baos.write( "\n// /////////////////////////////////////////////////////////////////".getBytes());
			baos.write( "\n// PORT PROCESS CONNECTOR: Compose synchronised message ports.".getBytes());
			baos.write( "\n// /////////////////////////////////////////////////////////////////".getBytes());
			// The range 0..0 gives the port a single value.
			baos.write( ("\nrange " + portname.toUpperCase() + "_RANGE = 0..0").getBytes());
	
			// The reply side performs the partner's reply action first when a partner was found,
			// then this process's reply, and loops, e.g. 'BUYER_SELLER_ORDER_PORT_REPLY =
			// (reply_seller_buyer_order->BUYER_SELLER_ORDER_PORT_REPLY).' These labels have the
			// same reply_partner_process_operation form that buildReceiveReplyFSP records.
			baos.write( ("\n" + portname.toUpperCase() + "_REPLY = (").getBytes());
			if(haspartner) baos.write( ("reply_" + portpartner+"_"+partnerName.toLowerCase() + "_" + operation.toLowerCase()+"->").getBytes());
			baos.write( ("reply_" + partner+"_"+process.toLowerCase() + "_" + operation.toLowerCase()+"->").getBytes());
			baos.write( (portname + "_REPLY).").getBytes());
	
			baos.write( ("\n" + portname + "_INVOKE = (invoke_" + process.toLowerCase() + "_" + partner + "_" + operation.toLowerCase()+"->").getBytes());
			if(haspartner) baos.write( ("receive_" + portpartner+"_"+partnerName.toLowerCase()+ "_" + operation.toLowerCase()+"->").getBytes());
			baos.write( (portname + "_INVOKE).").getBytes());
			baos.write( ("\n||" + portname + " = (" + portname + "_INVOKE || " + portname + "_REPLY).\n").getBytes());
	
			baos.write( "\n// /////////////////////////////////////////////////////////////////".getBytes());
		} catch (Exception E) {
			E.printStackTrace();
		}

		return portname;
	}
	
	/**
	 * newProcessList maps process names to BPEL text, and newwsdllist maps the upper-cased names
	 * to WSDL text. Returns all the generated FSP as one string, ending with the
	 * CompositionArchitecture composition of every process's _BPELModel.
	 */
	public String buildChoreographyModel(HashMap newProcessList, HashMap newwsdllist) {
		/*
			Build composite choreography model 
		*/
		
		LinkedList PortList = new LinkedList();
		
		//initialise
		int loop = 0;
		String processarchs = "";
		// All the processes' FSP and the connectors go into baos; temp only collects diagnostic
		// text, which is then discarded.
		java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
		ByteArrayOutputStream temp = new java.io.ByteArrayOutputStream();
		String portopname = "";
		String serviceLinkType="";

		try	{
			prepareforCompositeProcess();

			//Iterate through and build processes.
			loop = 0;			
			// First pass: each map value is BPEL text, not a file name, and is loaded and
			// translated as a composite so that its actions are stored. Iteration follows HashMap
			// key order, which also sets the order of names in CompositionArchitecture, e.g.
			// 'BUYER_BPELModel || SELLER_BPELModel'.
			Iterator I = newProcessList.keySet().iterator();
			while (I.hasNext()) {
				if (I.hasNext()) {
					String processname = (String) I.next();
					loadBPEL((String) newProcessList.get(processname), false);
					// Both streams are set again for every process because translateToFSP closes
					// the FSP stream; closing a ByteArrayOutputStream has no effect, so all the
					// text accumulates in baos.
					setFSPOutput(baos);
					setOutput(temp);
					translateToFSP(true);
					processname = processname + "_BPELModel";
					if (loop>0){
						processarchs += " || ";
					}
					processarchs+= processname;
					loop++;
				}
			}
			/*
			 * Build communication actions and their port model
			 */ 
			loop=0;
			// Second pass: for each invoke action recorded for a process, adds a port connector
			// and a PortArchitecture composition of this process, the partner found by
			// addPortActionMap if there is one, and that port. receive and reply actions pass the
			// prefix test but add nothing.
			I = newProcessList.keySet().iterator();
			while (I.hasNext()) {
				if (I.hasNext()) {
					String process = (String) I.next();
					// The map keys must equal the stored process names, which are upper-case
					// process name attributes; for any other key the lookup gives null, the
					// iterator call throws, and the outer catch returns what baos holds so far.
					Iterator Actions = getActionListByProcessName(process).iterator();
					while (Actions.hasNext()){
						String nextaction = (String)Actions.next();
						if(nextaction.startsWith("invoke")|nextaction.startsWith("receive")|nextaction.startsWith("reply")){
							bpelaction abpelaction = new bpelaction(nextaction);
							if (abpelaction.getAction().equals("invoke")){
								serviceLinkType = getProcessPartnerPortType(process.toUpperCase(), abpelaction.getPartner2(), abpelaction.getOperation());
								PortList.add(addPortActionMap(baos, process.toUpperCase(), abpelaction.getPartner2(), serviceLinkType.toUpperCase(), abpelaction.getOperation().toUpperCase(), newwsdllist));
								// The invented name is made after the port is built, so
								// addPortActionMap sees the empty type, while portopname gets
								// unknown1, unknown2 and so on.
								if (serviceLinkType.length()==0) serviceLinkType="unknown"+serviceLinkTypeCounter++;
								
								// Example: process BUYER, service link type sellerlt and operation
								// order give the portopname buyer_sellerlt_order.
								portopname = process.toLowerCase()+"_"+serviceLinkType+"_"+abpelaction.getOperation();
								baos.write( "\n// /////////////////////////////////////////////////////////////////////////".getBytes());
								baos.write( ("\n// "+ nextaction + " CONNECTOR PORT ARCHITECTURE").getBytes());
								baos.write( "\n// ////////////////////////////////////////////////////////////////////////".getBytes());
								baos.write( ("\n||PortArchitecture_" + portopname + " = (").getBytes());
								baos.write( (process + "_BPELModel" ).getBytes());
								// tempPortPartner was set by the addPortActionMap call above, so
								// the partner model joins only when that call found one.
								if (tempPortPartner.length()>0)baos.write( (" || "+ tempPortPartner  + "_BPELModel").getBytes());
								// PortList.getLast() is the port added just above.
								baos.write( (" || " + PortList.getLast() ).getBytes());
								baos.write( ").\n".getBytes());
							}
						}		
					}
				}
			}
			
			/*
			 * Build communication architecture
			 */
			 baos.write( "\n// /////////////////////////////////////////////////////////////////".getBytes());
			 baos.write( "\n// COMPOSITION ARCHITECTURE: Compose parallel architecture model.".getBytes());
			 baos.write( "\n// /////////////////////////////////////////////////////////////////".getBytes());
			 baos.write( "\n||CompositionArchitecture = (".getBytes());
			 baos.write(processarchs.getBytes());
			baos.write( ").".getBytes());
			 
		    // On any exception the buffer built so far is returned instead of the exception.
		    return baos.toString();
		} catch(Exception e) {
		    return baos.toString();
		}
	}

	private String buildWaitFSP(org.w3c.dom.Node SequenceNode) {
		String compositionString = "";
		String compositionName = "";
		NodeList constructnodelist = SequenceNode.getChildNodes();
		String variableName = "";

		try {
			try {
				// Name from the name attribute with '-' turned into '_'; without one the fallback
				// is WAIT plus throwCounter, a counter shared with throw.
				compositionName =
					SequenceNode
						.getAttributes()
						.getNamedItem("name")
						.getNodeValue()
						.toUpperCase();
				compositionName = compositionName.replace('-', '_');
			} catch (Exception e) {
				compositionName = "WAIT"+(throwCounter++);
			}

			try
			{
				// Appends '_' and the for attribute; when that attribute is absent, the '_' is
				// still appended with an empty value. Example: name pause and for X give 'PAUSE_X
				// = (pause_x->END).' and return PAUSE_X.
				variableName = SequenceNode.getAttributes().getNamedItem("for").getNodeValue().toUpperCase();
				compositionName = compositionName + "_" + variableName;
			}
			catch(Exception e)
			{
				compositionName = compositionName + "_" + variableName;
			}				

			compositionString =
				compositionName
					+ " = ("
					+ compositionName.toLowerCase()
						+ "->END).";
			writeFSPOutput(compositionString);
		} catch (Exception E) {
			System.err.println("\nERRROR...");
			E.printStackTrace(System.err);
		}
		return compositionName;
	}

	private String buildThrow(org.w3c.dom.Node SequenceNode) {
		String compositionString = "";
		String compositionName = "";
		NodeList constructnodelist = SequenceNode.getChildNodes();
		String variableName = "";

		try {
			try {
				// faultName is a qualified name and its prefix is dropped, so 'ns:OutOfStock'
				// becomes OUTOFSTOCK; the prefix check needs the ':' to come after the first
				// character.
				compositionName =
					SequenceNode
						.getAttributes()
						.getNamedItem("faultName")
						.getNodeValue()
						.toUpperCase();
				//get QName
				if (compositionName.indexOf(":")>0) compositionName = compositionName.substring(compositionName.indexOf(":")+1);
			} catch (Exception e) {
				compositionName = "THROW"+(throwCounter++);
			}

			try
			{
				// As with wait, '_' plus the fault variable is appended even when that attribute
				// is absent: faultName ns:Empty with no faultVariable gives 'EMPTY_ =
				// (empty_->END).'
				variableName = SequenceNode.getAttributes().getNamedItem("faultVariable").getNodeValue().toUpperCase();
				compositionName = compositionName + "_" + variableName;
			}
			catch(Exception e)
			{
				compositionName = compositionName + "_" + variableName;
			}				

			compositionString =
				compositionName
					+ " = ("
					+ compositionName.toLowerCase()
						+ "->END).";
			writeFSPOutput(compositionString);
		} catch (Exception E) {
			System.err.println("\nERRROR...");
			E.printStackTrace(System.err);
		}
		return compositionName;
	}

	/**
	 * With generateName true, a numbered name is used; with false, the faultName attribute is used. The
	 * numbering counter is shared with sequences.
	 */
	public String buildCatchFSP(org.w3c.dom.Node SequenceNode, boolean generateName) {
		NodeList constructNodeList = null;
		org.w3c.dom.Node constructNode = null;

		String compositionString = "";
		int constructcounter = 0;
		String constructString = "";
		String compositionName = "";

		try {
			constructNodeList = SequenceNode.getChildNodes();
			if (!generateName) {
				compositionName =
					SequenceNode
						.getAttributes()
						.getNamedItem("faultName")
						.getNodeValue()
						.toUpperCase();
			} else {
				// Catch names come from the same counter as sequences, so a catch after SEQUENCE1
				// becomes CATCH2, and they lack the process-name prefix that sequences get.
				compositionName = "CATCH" + (sequenceIDCounter++);
			}
			compositionString =
				compositionString
					+ " = "
					+ "(faultcaught"
					+ "->END).";
			writeFSPOutput(compositionString);

			if (SequenceNode.getNodeName().equals("otherwise")) {
				compositionName += "EVAL";
			}
			compositionString = compositionName + " = ";
			// constructcounter counts only children whose translation gave a name; a separator
			// goes before each child once one of them has.
			constructcounter = 0;

			// Calculate sequence
			for (int loop = 0;
			loop < constructNodeList.getLength();
			loop++) {
				constructNode = constructNodeList.item(loop);
				if (!isTextNode(constructNode))
					if (!constructNode.getNodeName().equals("#comment")) {
						if (constructcounter > 0) {
							compositionString =
								compositionString + " ; ";
						}
						constructString = translateBPELNode(constructNode, false);
						if (constructNode.hasAttributes()	& (constructString.length() == 0)) {
							compositionString = compositionString + constructString;
						} else {
							compositionString = compositionString + constructString;
						}
						if (constructString.length()>0) constructcounter++;
					}
			}

			// Example: children that translate to P_A and P_B give 'CATCH2 = P_A ; P_B; END.'
			compositionString = compositionString + "; END";

			compositionString = compositionString + ".";

			writeFSPOutput(compositionString);

		} catch (Exception E) {
			System.err.println("\nERRROR...");
			E.printStackTrace(System.err);
		}
		return compositionName;
	}


	/**
	 * With generateName true, a numbered name is generated. With false, the name attribute is read and
	 * must be present.
	 */
	public String buildSequenceFSP(org.w3c.dom.Node SequenceNode, boolean generateName, boolean addAlphabet) {
		NodeList constructNodeList = null;
		org.w3c.dom.Node constructNode = null;

		String compositionString = "";
		int constructcounter = 0;
		String constructString = "";
		String compositionName = "";

		try {
			constructNodeList = SequenceNode.getChildNodes();

			if (!generateName) {
				compositionName = SequenceNode.getAttributes().getNamedItem("name").getNodeValue().toUpperCase();
			} else {
				compositionName = "SEQUENCE" + (sequenceIDCounter++);
			}

			// Sequence names carry the process name, so the first generated one in process LOAN is
			// LOAN_SEQUENCE1.
			compositionName = strBPELProcessName + "_" + compositionName;

			//Check if in case statement
			if (SequenceNode.getNodeName().equals("otherwise")) {
				compositionName += "EVAL";
			}
			compositionString = compositionName + " = ";
			constructcounter = 0;

			// Calculate sequence
			for (int loop = 0;
			loop < constructNodeList.getLength();
			loop++) {
				constructNode = constructNodeList.item(loop);
				if (!isTextNode(constructNode))
					if (!constructNode.getNodeName().equals("#comment")) {
						if (constructcounter > 0) {
							compositionString = compositionString + " ; ";
						}
						constructString = translateBPELNode(constructNode, false);
						// Each child's definitions are written during translateBPELNode, before
						// this sequence's own line.
						writeOutput("// add SEQ: " + constructNode.getNodeName() + " - " + constructString +"\n");
							
						if (constructNode.hasAttributes()	& (constructString.length() == 0)) {
							compositionString = compositionString + constructString;
						} else {
							compositionString = compositionString + constructString;
						}							
						if (constructString.length()>0) constructcounter++;
					}
			}

			// Example: in process P, children named getOrder and sendAck give 'P_SEQUENCE1 =
			// P_GETORDER ; P_SENDACK; END.'
			compositionString = compositionString + "; END";
			// Only the top-level call passes addAlphabet, so the sets declared by the while and
			// case conditions translated so far, e.g. ' + {ORDERSTATUSOUTCOME_ALPHABET}', extend
			// the root sequence's alphabet.
			if (addAlphabet) if (AlphabetList.size() > 0) {
				compositionString =	compositionString + " + {";
				Iterator I;
				I = AlphabetList.iterator();
				while (I.hasNext()) {
					compositionString = compositionString+ I.next();
					if (I.hasNext()) {
						compositionString = compositionString + ",";
					}
				}
				compositionString = compositionString+ "}";
			}

			compositionString = compositionString + ".";

			writeFSPOutput(compositionString);
			// Only the top-level sequence joins the _Instance composition.
			if (addAlphabet) CompositionList.add(compositionName);

		} catch (Exception E) {
			System.err.println("\nERRROR...");
			E.printStackTrace(System.err);
		}

		return compositionName;
	}

	public String buildRendevousPortModel(String processa, String processb) {
		String compositionString = "";

		writeFSPOutput("\n// /////////////////////////////////////////////////////////////////");
		writeFSPOutput("\n// PORT MODEL - INVOKE/RECEIVE/REPLY");
		writeFSPOutput("\n// /////////////////////////////////////////////////////////////////");
		// The text is built in full and written once at the end, after all the banner lines. PORTM
		// is 0..0, so v can only be 0.
		compositionString =
			compositionString
				+ "\n// Invoke-Receive-Reply Connector Model\n";
		compositionString = compositionString + "range PORTM = 0..0\n";
		compositionString =
			compositionString
				+ "PORT_REPLY = (reply[v:PORTM]->invoke_output[v]->PORT_REPLY).\n";
		compositionString =
			compositionString
				+ "PORT_INVOKE = (invoke_input[v:PORTM]->receive[v]->PORT_INVOKE).\n";
		compositionString =
			compositionString
				+ "||APORT = (PORT_INVOKE || PORT_REPLY).\n";

		writeFSPOutput("\n// /////////////////////////////////////////////////////////////////");
		writeFSPOutput("\n// PORT MODEL - INVOKE/RECEIVE");
		writeFSPOutput("\n// /////////////////////////////////////////////////////////////////");

		compositionString =
			compositionString
				+ "BPORT_INVOKE = (invoke_input[v:PORTM]->receive[v]->BPORT_INVOKE).\n";
		compositionString =
			compositionString + "||BPORT = (BPORT_INVOKE).\n";

		writeFSPOutput("\n// /////////////////////////////////////////////////////////////////\n");

		writeFSPOutput(compositionString);

		return compositionString;
	}

	/**
	 * Writes only the one-way port; it uses PORTM without declaring it, so PORTM must be declared
	 * elsewhere, as buildRendevousPortModel does.
	 */
	public String buildRequestOnlyPortModel(String processa, String processb) {
		String compositionString = "";

		writeFSPOutput("\n// /////////////////////////////////////////////////////////////////");
		writeFSPOutput("\n// PORT MODEL - INVOKE/RECEIVE");
		writeFSPOutput("\n// /////////////////////////////////////////////////////////////////");

		compositionString =
			compositionString
				+ "BPORT_INVOKE = (invoke_input[v:PORTM]->receive[v]->BPORT_INVOKE).\n";
		compositionString =
			compositionString + "||BPORT = (BPORT_INVOKE).\n";

		writeFSPOutput("\n// /////////////////////////////////////////////////////////////////\n");

		writeFSPOutput(compositionString);

		return compositionString;
	}

	private String buildCaseFSP(org.w3c.dom.Node FlowNode) {
		NodeList constructNodeList = null;
		org.w3c.dom.Node constructNode = null;

		String compositionString = "";
		int constructcounter = 0;
		String constructName = "";
		String compositionName = "";
		String conditionString = "";
		String conditionvariableName = "";
		String conditionvariablePart = "";
		String conditionvariableValue = "";

		String whileLoopActionName = "";
		String whilecompositionName = "";

		constructNodeList = FlowNode.getChildNodes();

		// Name from name, else the element name plus caseCounter, e.g. CASE0 then CASE1 within one
		// switch, or OTHERWISE2.
		if (FlowNode.getAttributes().getNamedItem("name") != null) {
			compositionName =
				FlowNode
					.getAttributes()
					.getNamedItem("name")
					.getNodeValue()
					.toUpperCase();

		} else {
			compositionName =
				FlowNode.getNodeName().toUpperCase() + (caseCounter++);
		}

		compositionString =
			"||" + FlowNode.getNodeName().toUpperCase();

		//Extract case condition variable
		if (FlowNode.getAttributes().getNamedItem("condition") != null) {
			// Only elements with a condition get the evaluation processes; an otherwise without
			// one goes straight to the body part below.
			conditionString =
				FlowNode
					.getAttributes()
					.getNamedItem("condition")
					.getNodeValue();

			{
				// The condition must contain at least two quoted strings: the first is taken as
				// the variable, the second as its part, and the trimmed text after the first '='
				// as the value. Example: "getVariableData('order','status')=1" gives order, status
				// and 1.
				int beginname = conditionString.indexOf("'") + 1;
				int endname = conditionString.indexOf("'", beginname);
				conditionvariableName =
					conditionString.substring(beginname, endname);
	
				beginname = conditionString.indexOf("'", endname+1) + 1;
				endname = conditionString.indexOf("'", beginname);
				conditionvariablePart =
					conditionString.substring(beginname, endname);
	
				beginname = conditionString.indexOf("=");
				endname = conditionString.indexOf("'", beginname);
				conditionvariableValue =
					conditionString.substring(beginname + 1).trim();
			}
			compositionString =
				compositionString + conditionvariableName + conditionvariablePart;

			writeOutput(
				"//adding case = "
					+ compositionName
					+ conditionvariableName
					+ conditionvariablePart);
			//put in case condition operation
			compositionString =
				compositionString
					+ " = "
					+ conditionvariableName
					+ "."
					+ conditionvariablePart;
			compositionString =	compositionString + ":" + strBPELProcessName	+ "_variable(0).";

			compositionString =
				conditionvariableName.toUpperCase()
					+ conditionvariablePart.toUpperCase()
					+ "OUTCOME";
			// With case CASE0 and the example condition, CASE0ORDERSTATUSOUTCOME joins the
			// instance composition.
			CompositionList.add(compositionName + compositionString);

			// '||CASE0ORDERSTATUSOUTCOME = order.status:P_variable.' labels the shared variable
			// process with the prefix order.status, so its reads and writes become
			// order.status.read and order.status.write.
			compositionString =
				"||"
					+ compositionName
					+ compositionString
					+ " = "
					+ conditionvariableName
					+ "."
					+ conditionvariablePart
					+ ":"
					+ strBPELProcessName
					+ "_variable.";
			writeFSPOutput(compositionString);
			//build action list
			ActionList.add(conditionvariableName+"."+conditionvariablePart);

			//Build and add case alphabet
			compositionString =
				compositionName
				+ conditionvariableName.toUpperCase() 
				+ conditionvariablePart.toUpperCase()
				+ "OUTCOME_ALPHABET";
			// The alphabet name, CASE0ORDERSTATUSOUTCOME_ALPHABET here, is queued for the root
			// sequence, and its set covers the read and write of every value in the integer range.
			AlphabetList.add(compositionString);
			compositionString =
				"set "
					+ compositionString
					+ " = {"
					+ conditionvariableName
					+ "."
					+ conditionvariablePart
					+ ".{read,write}.["
					+ strBPELProcessName
					+ "_IntRange]}";
			writeFSPOutput(compositionString);
			
			// The EVAL pair reads the variable into i and branches; the compared number is the
			// value's index from getAssignValue, so '1' seen first for order gives 'if (i==0)'.
			writeFSPOutput(
				compositionName
					+ conditionvariableName.toUpperCase()
					+ conditionvariablePart.toUpperCase()
					+ "EVAL = ("
					+ conditionvariableName
					+ "."
					+ conditionvariablePart
					+ ".read[i:"
					+ strBPELProcessName
					+ "_IntRange]->"
					+ compositionName
					+ conditionvariableName.toUpperCase()
					+ conditionvariablePart.toUpperCase()
					+ "EVAL[i]),");
			writeFSPOutput(
				compositionName
					+ conditionvariableName.toUpperCase()
					+ conditionvariablePart.toUpperCase()
					+ "EVAL[i:"
					+ strBPELProcessName
					+ "_IntRange] = if (i=="
					+ getAssignValue(conditionvariableName, conditionvariableValue)
					+ ")");
			// On a match the case body runs and ends; on else, control passes to the next case's
			// evaluation, written below.
			writeFSPOutput(
					"then "
					+ compositionName
					+ "; END else ");
			// The next entry in CaseList decides the else target: with [CASE0, CASE1, OTHERWISE2],
			// CASE0 continues with CASE1EVAL and CASE1 with OTHERWISE2, which gets no EVAL suffix.
			// When this case is last or not in the list, nothing follows else before END.
			int caseIndex = CaseList.indexOf(compositionName);
			writeOutput(
				"//else = "
					+ compositionName
					+ " index = "
					+ (caseIndex)
					+ 1);

			if (caseIndex > -1) {
				if (caseIndex + 1 < CaseList.size()){
					String caseevalname = (String)CaseList.get(caseIndex+1);
					if (!caseevalname.startsWith("OTHERWISE")) caseevalname += "EVAL";
					writeFSPOutput(caseevalname+";");
				}
			}

			writeFSPOutput(" END.");	
			
			// Example: '||CASE0EVAL = (CASE0ORDERSTATUSEVAL).'
			writeFSPOutput(
				"||" + compositionName + "EVAL = ("
				+ compositionName
				+ conditionvariableName.toUpperCase()
				+ conditionvariablePart.toUpperCase()
				+ "EVAL).");			
		}

		//Passive or active sequence within case statement

		whilecompositionName = compositionName;

		compositionString =	"||" + compositionName + " = (";
		constructcounter = 0;
		String constructString = "";
		//-- Hookup conditions and listeners
		compositionName =
			conditionvariableName.toUpperCase()
				+ conditionvariablePart.toUpperCase();

		// From here compositionName is the name returned: the variable and part upper-cased plus
		// EVAL, e.g. ORDERSTATUSEVAL. An otherwise without a condition leaves both empty, so it
		// returns an empty string.
		if (!FlowNode.getNodeName().equals("otherwise")) compositionName += "EVAL";

		//Build composition string for all actions enclosed by the case
		for (int loop = 0;loop < constructNodeList.getLength();loop++) {
			constructNode = constructNodeList.item(loop);
			if (!isTextNode(constructNode)) {
				// Every non-text child is translated, comment nodes included, so its definitions
				// are written; a node without attributes, such as a comment, triggers the no-name
				// warning.
				constructString = translateBPELNode(constructNode, false);
				if (constructcounter > 0) {
					compositionString =
						compositionString + " || ";
				} else {
					// The first child's returned name becomes the case body named by
					// whilecompositionName.
					whileLoopActionName = constructString;
				}
				if (!constructNode.hasAttributes()) {
					constructName = "*unknown*";
					reportNodeWarning(constructNode,"has no name.");
				} else if (constructNode.getAttributes().getNamedItem("name") != null) {
					constructName =
						constructNode
							.getAttributes()
							.getNamedItem("name")
							.getNodeValue()
							.toUpperCase();
				} else {
					constructName =
						constructNode.getNodeName().toUpperCase() + (whileIDCounter++);
				}
				compositionString =
					compositionString + constructName;
					constructcounter++;
			}
		}

		// Example: '||CASE0 = (P_SEQUENCE2).'
		writeFSPOutput(
			"||"
				+ whilecompositionName
				+ " = ("
				+ whileLoopActionName
				+ ").");
		compositionString = compositionString + ").";
		return compositionName;
	}

	private String buildSwitchFSP(org.w3c.dom.Node FlowNode) {
		NodeList constructNodeList = null;
		org.w3c.dom.Node constructNode = null;

		String compositionString = "";
		int constructcounter = 0;
		String constructName = "";
		String compositionName = "";
		String constructString = "";
		int noofcases = 0;

		constructNodeList = FlowNode.getChildNodes();

		// Unnamed switches share whileIDCounter with whiles and case children, e.g. SWITCH3.
		if (FlowNode.getAttributes().getNamedItem("name") != null) {
			compositionName =
				FlowNode
					.getAttributes()
					.getNamedItem("name")
					.getNodeValue()
					.toUpperCase();
		} else {
			compositionName =
				FlowNode.getNodeName().toUpperCase() + (whileIDCounter++);
		}

		compositionString = compositionName + " = ";
		constructcounter = 0;
		// First pass: registers every non-text child in CaseList; unnamed ones get the element
		// name plus the current list size, so in an empty list case, case, otherwise become CASE0,
		// CASE1, OTHERWISE2.
		for (int loop = 0;
			loop < constructNodeList.getLength();
			loop++) {
			constructNode = constructNodeList.item(loop);
			if (!isTextNode(constructNode)) {
				noofcases++;
				if (constructNode
					.getAttributes()
					.getNamedItem("name")
					!= null) {
					constructName =
						constructNode
							.getAttributes()
							.getNamedItem("name")
							.getNodeValue()
							.toUpperCase();
				} else {
					constructName =
						constructNode
							.getNodeName()
							.toUpperCase()
							+ (CaseList.size());
				}
				writeOutput("//adding case = " + constructName);
				// Only the exact name OTHERWISE1 is kept last: a later name takes its slot and
				// OTHERWISE1 is appended again. Example: [CASE0, OTHERWISE1] plus CASE2 becomes
				// [CASE0, CASE2, OTHERWISE1].
				if (CaseList.contains("OTHERWISE1")) {
					CaseList.set(CaseList.indexOf("OTHERWISE1"), constructName);
					CaseList.add("OTHERWISE1");
				} else {
					CaseList.add(constructName);
				}
			}
		}
		// Reset so that buildCaseFSP numbers this switch's unnamed cases from 0.
		caseCounter = 0;
		//Build composition string for all cases enclosed by the switch
		for (int loop = 0;
			loop < constructNodeList.getLength();
			loop++) {
			// Second pass: translates each case, writing its evaluation and body; only the first
			// child's result goes into the switch definition, after CaseList's first entry, which
			// is the first case registered since translateToFSP cleared the list.
			constructNode = constructNodeList.item(loop);
			if (!isTextNode(constructNode)) {
				constructString =
					translateBPELNode(constructNode, false);
				if ((constructNode.hasAttributes()	&(constructString.length() == 0))
					& (constructcounter == 0)) {
					compositionString =
						compositionString
							+ CaseList.getFirst().toString()
							+ constructString;
				}
				if (constructcounter == 0) {
					compositionString =
						compositionString
							+ CaseList.getFirst().toString()
							+ constructString;
				}
				constructcounter++;
			}
		}

		compositionString = compositionString + "; END.";

		writeFSPOutput(compositionString);
		return compositionName;
	}

	/*
	  Build Pick: extract handler messages and then extract external messages.
	  */
	private String buildPickFSP(org.w3c.dom.Node FlowNode) {
		NodeList constructNodeList = null;
		org.w3c.dom.Node constructNode = null;

		String compositionString = "";
		int constructcounter = 0;
		String compositionName = "";
		String constructString = "";
		int noofcases = 0;
		java.util.LinkedList OnMessageList = null;

		OnMessageList = new java.util.LinkedList();

		constructNodeList = FlowNode.getChildNodes();

		// Unnamed picks are numbered by how many picks PickList already holds.
		if (FlowNode.getAttributes().getNamedItem("name") != null) {
			compositionName =
				FlowNode
					.getAttributes()
					.getNamedItem("name")
					.getNodeValue()
					.toUpperCase();
		} else {
			compositionName =
				FlowNode.getNodeName().toUpperCase() + (PickList.size());
		}

		PickList.add(compositionName);

		// The C composition runs the branches' _SEQ processes in parallel.
		compositionString = "||" + compositionName + "C = (";
		constructcounter = 0;
		// build pick action list
		for (int loop = 0; loop < constructNodeList.getLength();loop++) {
			constructNode = constructNodeList.item(loop);
			if (!isTextNode(constructNode)) {
				noofcases++;
				if (constructNode.getAttributes().getNamedItem("name") != null) {
					constructNode
						.getAttributes()
						.getNamedItem("name")
						.getNodeValue()
						.toUpperCase();
				} else {
					new StringBuffer(constructNode.getNodeName().toUpperCase()).append(noofcases).toString();
				}
			}
		}

		constructcounter = 0;

		//Build composition string for all branches enclosed by the pick
		for (int loop = 0;
			loop < constructNodeList.getLength();
			loop++) {
			// Every non-text child must be an onMessage: its result 'NAME|action' is split at the
			// first '|', NAME plus _SEQ goes into the C composition, and the action goes into
			// OnMessageList. A result without '|' makes the substring throw.
			constructNode = constructNodeList.item(loop);
			if (!isTextNode(constructNode)) {
				if (constructcounter > 0) {
					compositionString =
						compositionString + " || ";
				}

				// Example: onMessage with operation order in process P returns
				// 'P_ONMESSAGE_ORDER|order->', adding P_ONMESSAGE_ORDER_SEQ and 'order->'.
				constructString = translateBPELNode(constructNode, false);
				OnMessageList.add(
					constructString.substring(
						constructString.indexOf("|") + 1));
				compositionString =
					compositionString
						+ constructString.substring(0, constructString.indexOf("|"))
						+ "_SEQ";
				constructcounter++;
			}
		}
		compositionString = compositionString + ").";
		writeFSPOutput(compositionString);

		//Add listener actions synchronised with FirstMessages
		compositionString = compositionName + " = (";
		// Listener process: a choice over the first message actions, each looping back, e.g.
		// 'PICK0 = (order->PICK0 | cancel->PICK0).'
		constructcounter = 0;
		for (int loop = 0;loop < OnMessageList.size();loop++) {
			if (constructcounter > 0) {
				compositionString = compositionString + " | ";
			}
			compositionString = compositionString+ OnMessageList.get(loop).toString()+ compositionName;
			constructcounter++;
		}
		compositionString = compositionString + ").";
		writeFSPOutput(compositionString);

		// Returns 'PICK0||PICK0C', which a parent composes as a parallel pair.
		return compositionName + "||" + compositionName + "C";
	}

	/**
	 * Translates each non-text child for the definitions it writes and warns about children
	 * without attributes; the names it joins are not returned, and the result is always empty.
	 */
	private String actionChildren(org.w3c.dom.Node constructNode) {
		NodeList constructNodeList = null;

		String compositionString = "";
		int constructcounter = 0;
		String constructName = "";
		String whileLoopActionName = "";
		String whilecompositionName = "";

		constructNodeList = constructNode.getChildNodes();

		for (int loop = 0;
			loop < constructNodeList.getLength();
			loop++) {
			constructNode = constructNodeList.item(loop);
			if (!isTextNode(constructNode)) {
				translateBPELNode(constructNode, false);
				if (constructcounter > 0) {
					compositionString =
						compositionString + " || ";
				}

				if (!constructNode.hasAttributes()) {
					constructName =
						"*unknown*";
					reportNodeWarning(constructNode,"has no name.");
				}
				compositionString=	compositionString + constructName;
				constructcounter++;
			}
		}

		writeFSPOutput(
			"||"
				+ whilecompositionName
				+ " = ("
				+ whileLoopActionName
				+ ").");

		return "";
	}

	/**
	 * Returns the attribute upper-cased, the default unchanged when the attribute is absent, and
	 * the string 'exception' when reading fails, such as for a node with no attribute map.
	 */
	private String getBPELNodeAttribute(org.w3c.dom.Node anode, String attributename, String defaultvalue)
	{
		String attributevalue = "";

		try{
			if (anode.getAttributes().getNamedItem(attributename) != null) {
				attributevalue = anode.getAttributes().getNamedItem(attributename).getNodeValue().toUpperCase();
			} else {
				attributevalue = defaultvalue;
			}
		} catch (Exception e) {
			attributevalue= "exception";
		}

		return attributevalue;
	}

	private String buildOnMessage(org.w3c.dom.Node aconstructNode) {
		String compositionName = "";
		String messageComposition = "";
		String compositionString = "";
		String constructString = "";
		String messageAction = "";
		int constructcounter = 0;
		org.w3c.dom.Node constructNode = null;
		NodeList constructNodeList = null;
		String messageName = "";

		// The operation name, or MESSAGE when absent, names the branch: operation order in process
		// P gives 'P_ONMESSAGE_ORDER = (order->END).'
		messageName = getBPELNodeAttribute(aconstructNode, "operation", "MESSAGE");
		compositionName = strBPELProcessName +"_ONMESSAGE_" + messageName;

		// The recorded action keeps its trailing '->', which buildPickFSP needs when it builds the
		// listener choice.
		messageAction = messageName.toLowerCase() + "->";
			ActionList.add(messageAction);

		messageComposition = compositionName + " = (";
		messageComposition = messageComposition+ messageName.toLowerCase()+ "->END).";
		writeFSPOutput(messageComposition);

		writeOutput("//onMessage: "	+ messageName);

		constructNodeList = aconstructNode.getChildNodes();

		//Build SEQ for onMessage enclosed items
		compositionString =
			strBPELProcessName	+"_ONMESSAGE_"	+ messageName	+ "_SEQ" + " =  "
				+ strBPELProcessName	+"_ONMESSAGE_"+ messageName	+ " ; ";
		//Build composition string for all actions enclosed by the onMessage
		for (int loop = 0;
			loop < constructNodeList.getLength();
			loop++) {
			constructNode = constructNodeList.item(loop);
			if (!isTextNode(constructNode)&!constructNode.getNodeName().equals("#comment")) {
				if (constructcounter > 0) {
					compositionString =
						compositionString + " ; ";
				}
				constructString = translateBPELNode(constructNode, false);

				writeOutput("// add SEQ: " + constructNode.getNodeName() + " - " + constructString +"\n");
				if (constructNode.hasAttributes()
					& (constructString.length() == 0)) {
					compositionString =	compositionString + constructString;
				} else {
					compositionString =	compositionString + constructString;
				}
				if (constructString.length()>0) constructcounter++;				
			}
		}

		// The _SEQ process runs the message process and then the enclosed activities, e.g.
		// 'P_ONMESSAGE_ORDER_SEQ = P_ONMESSAGE_ORDER ; P_A; END.'
		compositionString = compositionString + "; END.";

		writeFSPOutput(compositionString);
		// The '|' separates the name from the action for buildPickFSP; any other caller receives
		// both together.
		return compositionName + "|" + messageAction;
	}

	/**
	 * The name depends only on the process, so every terminate in a process writes the same
	 * P_TERMINATE definition and returns the same name.
	 */
	private String buildTerminate(org.w3c.dom.Node constructNode) {
		String compositionName = "";
		String compositionString = "";

		compositionName = strBPELProcessName + "_TERMINATE";

		compositionString = compositionName + " = (terminate->END).";

		writeFSPOutput(compositionString);

		return compositionName;
	}

	/**
	 * Expects compositionString to end just after '(' and closes it itself. Example with 'P_X = ('
	 * and action a: 'P_X = (a -> END |a -> RAISEFAULT),' then 'RAISEFAULT = P_SEQUENCE1; END.', so
	 * the action either ends or continues into the process's first generated sequence.
	 */
	private String addFaultHandling(String compositionString, String action)
	{
		compositionString += action+" -> END |";
		compositionString += action+" -> RAISEFAULT),\n";
		compositionString+="RAISEFAULT = " + strBPELProcessName +"_SEQUENCE1; END.";
		return compositionString;
	}
	
	private String buildReceiveReplyFSP(org.w3c.dom.Node constructNode) {
		String compositionString = "";
		String compositionName = "";
		String action = "";
		String newaction = "";
		String partner = "";
		String operationName="";
		String processName = "";

		// Name from name, else the element name plus actionID, e.g. INVOKE3; an element with no
		// attributes gets the same fallback below and keeps an empty partner and operation.
		if (constructNode.hasAttributes()) {
			try {
				compositionName =
					constructNode
						.getAttributes()
						.getNamedItem("name")
						.getNodeValue()
						.toUpperCase();
			} catch (Exception e) {
				compositionName =	constructNode.getNodeName().toUpperCase() + (actionID++);
			}

			org.w3c.dom.Node partnernode = null;
			// The partner comes from partner, else serviceLink, else partnerLink, lowercased; the
			// operation falls back to the composition name, which is lowercased where the label is
			// built.
			partnernode = constructNode.getAttributes().getNamedItem("partner");
			if (partnernode==null) partnernode = constructNode.getAttributes().getNamedItem("serviceLink");
			if (partnernode==null) partnernode = constructNode.getAttributes().getNamedItem("partnerLink");

			if (partnernode!= null) 	partner = partnernode.getNodeValue().toLowerCase();
			try{
				operationName = constructNode.getAttributes().getNamedItem("operation").getNodeValue().toLowerCase();
			} catch (Exception e){
				operationName = compositionName;
			}
			
		} else {
			compositionName = constructNode.getNodeName().toUpperCase() + (actionID++);
		}

		// The process name prefixes the composition, e.g. P_GETORDER.
		compositionName = strBPELProcessName + "_" + compositionName;
		processName = compositionName;
		compositionString = compositionName + " = (";
		String portname = "";
		// Reply label for an invoke's response: 'reply_' + partner + '_' + process + '_' +
		// operation, e.g. reply_bank_loan_check.
		newaction = "reply_"+partner+"_"+strBPELProcessName.toLowerCase()+"_"+operationName.toLowerCase();
		// The label's direction follows the message: receive and reply put the partner first,
		// invoke puts this process first. In process LOAN, a receive from customer on request
		// gives receive_customer_loan_request, and an invoke of bank on check gives
		// invoke_loan_bank_check; the trace parsers read this action_from_to_operation layout.
		if (constructNode.getNodeName().toLowerCase().equals("receive")| constructNode.getNodeName().toLowerCase().equals("reply")) {
			portname = partner +"_"+strBPELProcessName.toLowerCase();
		} else {
			portname = strBPELProcessName.toLowerCase()+"_"+partner;			
		}
		action = constructNode.getNodeName().toLowerCase()+"_"+portname+"_"+operationName.toLowerCase();

		//Add action
		ActionList.add(action);
		
		// Without the flag the process is the single action, e.g. 'LOAN_GETORDER =
		// (receive_customer_loan_request -> END).'
		if (hasFaultHandler) compositionString = addFaultHandling(compositionString, action);
			else compositionString += action+" -> END).";

		// An invoke with a non-empty outputVariable also waits for the reply: it adds P_X_REPLY
		// and 'P_X_SEQ = P_X; P_X_REPLY; END.' and returns P_X_SEQ. Without that attribute the
		// lookup throws inside the try, and the invoke stays one-way.
		if ((constructNode.getNodeName().toLowerCase().equals("invoke")	)&	constructNode.hasAttributes()) {
			try {
				if (constructNode
					.getAttributes()
					.getNamedItem("outputVariable")
					.getNodeValue().length() > 0){

					//add action to actionlist
					ActionList.add(newaction);
					
					compositionString = compositionString + "\n";
					compositionString = compositionString+ compositionName+ "_REPLY = ("+ newaction + " ->END).";
					compositionString = compositionString+ compositionName+ "_SEQ = "+ compositionName+"; "+compositionName+"_REPLY; END.";compositionString = compositionString + "\n";
					processName = compositionName;
					compositionName = compositionName + "_SEQ";
			}
			} catch (Exception e) {
			}
		}

		// Links wrap the action: the base name names the link processes, and the name that may end
		// in _SEQ is what runs between them; with source or target children the returned name
		// becomes NAMELINKSEQ.
		String linkName = actionSourceandTargets(constructNode, processName, compositionName);
		if (linkName.length()>0){ compositionName = linkName;}

		// The action's own definition is written after any link definitions that
		// actionSourceandTargets wrote.
		writeFSPOutput(compositionString);

		return compositionName;
	}

	/**
	 * Writes nothing and returns an empty string, so a faultHandlers element adds no FSP; it only
	 * clears hasFaultHandler.
	 */
	private String buildFaultHandlersFSP(org.w3c.dom.Node FaultHandlerNode)
	{
		hasFaultHandler = false;
		String result="";
		return result;
	}

	public LinkedList getDeadlockComponentsfromBPELTrace(String traceoutput)
	{
		LinkedList list = null;
		list = new LinkedList();

		int tracestartpos = 0;
		int endcurraction = 0;
		int partnerfromstart = 0;
		int partnertostart = 0;
		int actionend = 0;
		String curraction = "";
		String action = "";
		String partnerfrom="";
		String partnerto="";

		// Looks for the deadlock header first and falls back to the property violation header;
		// without either, the list stays empty.
		String deadlockstr="Trace to DEADLOCK:";
		String propertyviolationstr="Trace to property violation";
	
		boolean endanalysis = false;
		
		try{   
			if (traceoutput.length()>0){
				tracestartpos = traceoutput.indexOf(deadlockstr);
				if ((tracestartpos<0)&(!endanalysis)){
					tracestartpos = traceoutput.indexOf(propertyviolationstr);
				}
				if ((tracestartpos>=0)&(!endanalysis)){
					// Parsing starts on the line after the header; later lines are read from just
					// after their preceding newline, and a last line without a closing newline is
					// not read.
					tracestartpos = traceoutput.indexOf("\n",tracestartpos)+1;
					endcurraction = traceoutput.indexOf("\n",tracestartpos+1);
					while ((endcurraction>0)&(!endanalysis)){
					    
						curraction = traceoutput.substring(tracestartpos+1,endcurraction);
						// A line containing Analysed ends the trace.
						if (curraction.indexOf("Analysed")>=0) {endanalysis = true;}
	
						if ((curraction.length())>0&(!endanalysis)){
							// Labels follow buildReceiveReplyFSP's layout: for
							// receive_customer_loan_request the fields after the first and second
							// underscores give customer and loan, each added once in order of
							// first appearance. A line without an underscore is skipped; one with
							// fewer than three stops the parse through the empty catch, keeping
							// what was already collected.
							partnerfromstart = curraction.indexOf("_");
							if (partnerfromstart>=0){ 
								action =curraction.substring(0,partnerfromstart).trim();
								partnertostart = curraction.indexOf("_",partnerfromstart+1);
								partnerfrom = curraction.substring(partnerfromstart+1,partnertostart);
								actionend = curraction.indexOf("_", partnertostart+1);
								partnerto = curraction.substring(partnertostart+1, actionend);
								if ((partnerfrom.length()>0)&(partnerto.length()>0)){
									if (!list.contains(partnerfrom)){
										list.add(partnerfrom);
									}
									if (!list.contains(partnerto)){
										list.add(partnerto);
									}							
								}
							} 
						}
						tracestartpos = endcurraction;
						endcurraction = traceoutput.indexOf("\n",tracestartpos+1);
					}
				}
			}
		} catch (Exception e) {
			
		}
		
		return list;
	}
		
	public LinkedList getDeadlockActionsfromBPELTrace(String traceoutput)
	{
		LinkedList list = null;
		list = new LinkedList();

		int tracestartpos = 0;
		int endcurraction = 0;
		int partnerfromstart = 0;
		int partnertostart = 0;
		int actionend = 0;
		String curraction = "";
		String deadlockstr="Trace to DEADLOCK:";
		String propertyviolationstr="Trace to property violation";
		String action = "";
		String partnerfrom="";
		String partnerto="";
		
		boolean endanalysis = false;
		
		try{   
			if (traceoutput.length()>0){
				tracestartpos = traceoutput.indexOf(deadlockstr);
				if ((tracestartpos<0)&(!endanalysis)){
					tracestartpos = traceoutput.indexOf(propertyviolationstr);
				}
				if ((tracestartpos>=0)&(!endanalysis)){
					tracestartpos = traceoutput.indexOf("\n",tracestartpos)+1;
					endcurraction = traceoutput.indexOf("\n",tracestartpos+1);

					while ((endcurraction>0)&(!endanalysis)){
					
						curraction = traceoutput.substring(tracestartpos+1,endcurraction);
						if (curraction.indexOf("Analysed")>=0) {endanalysis = true;}
						if ((curraction.length())>0&(!endanalysis)){
							partnerfromstart = curraction.indexOf("_");
							if (partnerfromstart>=0){ 
								action =curraction.substring(0,partnerfromstart).trim();
								partnertostart = curraction.indexOf("_",partnerfromstart+1);
								partnerfrom = curraction.substring(partnerfromstart+1,partnertostart);
								actionend = curraction.indexOf("_", partnertostart+1);
								partnerto = curraction.substring(partnertostart+1, actionend);
								if ((partnerfrom.length()>0)&(partnerto.length()>0)){
									// Unlike the components method, every label is kept,
									// duplicates included, as a three-element list, e.g.
									// [customer, loan, the whole trace line].
									LinkedList actionlabel = new LinkedList();
									actionlabel.add(partnerfrom);
									actionlabel.add(partnerto);
									actionlabel.add(curraction);
									list.add(actionlabel);
								}
							} 
						}
						tracestartpos = endcurraction;
						endcurraction = traceoutput.indexOf("\n",tracestartpos+1);
					}
				}
			}
		} catch (Exception e) {
			
		}
		
		return list;
	}
	
	private String buildAssignFSP(org.w3c.dom.Node FlowNode) {
		NodeList constructNodeList = null;
		org.w3c.dom.NamedNodeMap assignNodeAttributes = null;
		org.w3c.dom.Node constructNode = null;

		String compositionString = "";
		int constructcounter = 0;
		String constructName = "";
		String compositionName = "";
		String conditionvariableName = "";
		org.w3c.dom.Node toNode = null;
		org.w3c.dom.Node fromNode = null;
		String assignValue = "";
		String originalName="";
		String seqString = "";
		boolean isCopyNode = false;

		constructNodeList = FlowNode.getChildNodes();

		// An assign with any attribute must have name, or the lookup throws out of this method;
		// one with none is numbered ASSIGN1, ASSIGN2 and so on. Assign names do not carry the
		// process prefix.
		if (FlowNode.hasAttributes()) {
			compositionName = FlowNode.getAttributes().getNamedItem("name").getNodeValue().toUpperCase();

		} else {
			compositionName ="ASSIGN"+ (assignIDCounter++);
		}

		originalName = compositionName;
		seqString = originalName+"SEQ = "+originalName;
		constructcounter = 0;
			//Build composition string for all copy/xpath children of the assign
		for (int loop = 0;loop < constructNodeList.getLength();loop++) {
			constructNode = constructNodeList.item(loop);
				
				// Each copy or xpath child becomes one process: the first uses the assign's name,
				// later ones NAME_1, NAME_2 and so on, each appended to the NAMESEQ sequence.
				if ((constructNode.getNodeName().compareTo("copy") == 0)||constructNode.getNodeName().compareTo("xpath") == 0) {
					isCopyNode = true;
					if (constructcounter >0)
					{
						compositionName = originalName+"_"+constructcounter;
						seqString += "; "+compositionName;
					}
					
					constructcounter++;
					compositionString = compositionName+" = (";

					NodeList CopyNodeList = constructNode.getChildNodes();
					
					//Find from and to nodes
					for(int loopcopy = 0;loopcopy<CopyNodeList.getLength();loopcopy++)
					{					
						org.w3c.dom.Node copyNode = CopyNodeList.item(loopcopy);
					
						// fromNode and toNode are kept across copies, so a copy lacking one reuses
						// the previous copy's node; in the first copy an absent one makes the
						// attribute reads below throw.
						if (copyNode.getNodeName().compareTo("from") == 0)
						{
							fromNode = CopyNodeList.item(loopcopy);  							
						}						
						if (copyNode.getNodeName().compareTo("to") == 0)
						{
							toNode = CopyNodeList.item(loopcopy);  
						} 
					}
				
					assignNodeAttributes = toNode.getAttributes();
					org.w3c.dom.Node toattributenode = null;
					org.w3c.dom.Node partnode = null;

					// The target is the first present of expression, variable, container, partner
					// and sref:serviceReference, with an optional part; a to element with none of
					// them makes the read below throw.
					if ((toattributenode = assignNodeAttributes.getNamedItem("expression"))==null){
						if ((toattributenode = assignNodeAttributes.getNamedItem("variable"))==null){
							if ((toattributenode = assignNodeAttributes.getNamedItem("container"))==null){
								if ((toattributenode = assignNodeAttributes.getNamedItem("partner"))==null){
									toattributenode = assignNodeAttributes.getNamedItem("sref:serviceReference");
								}
							}
						}
						if (toattributenode != null)
						{
							partnode = toNode.getAttributes().getNamedItem("part");
						}
					}
					else
					{
						partnode = toNode.getAttributes().getNamedItem("part");										
					}
					
					constructName = filterStrforFSP(toattributenode.getNodeValue());
					conditionvariableName = constructName;
					if (partnode!=null)
					{
						constructName += "."+ filterStrforFSP(partnode.getNodeValue().toLowerCase());
					}
					// The source value is the last present of expression, variable and
					// serviceReference, since later tests overwrite earlier ones; with none, the
					// previous copy's value, or an empty string at first, is used.
					if (fromNode.getAttributes().getNamedItem("expression") != null) {
						assignValue = fromNode.getAttributes().getNamedItem("expression").getNodeValue();
					}
					if (fromNode.getAttributes().getNamedItem("variable") != null) {
						assignValue = fromNode.getAttributes().getNamedItem("variable").getNodeValue();
					}
					if (fromNode.getAttributes().getNamedItem("serviceReference") != null) {
						assignValue = fromNode.getAttributes().getNamedItem("serviceReference").getNodeValue();
					}
	
					//Add assign Value to integer range
					constructName += ".write["+ getAssignValue(conditionvariableName, assignValue) +"]";
					
					//Add action to action list
					ActionList.add(constructName);
					
					// Example: to variable order with part Status, from expression 1, with 1 new
					// for order, gives the action order.status.write[0] and 'ASSIGN1 =
					// (order.status.write[0] -> END).'
					compositionString = compositionString+ constructName + " -> END";
				}
				// Closes and writes the definition in the same pass as its copy, since the copy
				// node is itself not text.
				if ((!isTextNode(constructNode)) && isCopyNode) {
					//Add composition properties
					compositionString =	compositionString + ").";
					writeFSPOutput(compositionString);
					isCopyNode = false;
				}
			}
		
		// With two copies in assign SETUP, 'SETUPSEQ = SETUP; SETUP_1; END.' is written and
		// SETUPSEQ returned; a single copy returns the plain name.
		if (constructcounter >1){
			seqString = seqString+"; END.";
			writeFSPOutput(seqString);
			
			//Use sequence composition name link
			compositionName = originalName+"SEQ";
		}

		// Source and target links then wrap that name, as they do for invoke.
		String linkName = actionSourceandTargets(FlowNode, compositionName, compositionName);
		if (linkName.length()>0){ compositionName = linkName;}
		
		return compositionName;
	}

	private String buildWhileFSP(org.w3c.dom.Node FlowNode) {
		NodeList constructNodeList = null;
		org.w3c.dom.Node constructNode = null;

		String compositionString = "";
		int constructcounter = 0;
		String constructName = "";
		String compositionName = "";
		String conditionString = "";
		String conditionvariableName = "";
		String conditionvariablePart = "";
		String conditionvariableValue = "";
		String whileLoopActionName = "";
		String whilecompositionName = "";

		constructNodeList = FlowNode.getChildNodes();
		// Name from name, else WHILE plus whileIDCounter. The condition attribute is required:
		// without it the lookup below throws out of this method.
		if (FlowNode.hasAttributes()) {
			try{
				compositionName = FlowNode.getAttributes().getNamedItem("name").getNodeValue().toUpperCase();
			} catch (Exception e){
				compositionName =	(FlowNode.getNodeName().toUpperCase())+(whileIDCounter++);
			}

		}

		compositionString ="||WHILE";

		//Extract while condition variable
		conditionString = FlowNode.getAttributes().getNamedItem("condition").getNodeValue();

		//condition written with a bpws: function call
		if (conditionString.indexOf("bpws:")>-1){
			// A bpws: condition takes the function name after 'bpws:' as the variable and its
			// first quoted argument as the part, with the fixed value 'value':
			// "bpws:getVariableData('input','n') < 5" gives getVariableData and input.
			int beginname = conditionString.indexOf("bpws:") + 5;
			int endname = conditionString.indexOf("('", beginname);
			conditionvariableName = conditionString.substring(beginname, endname);
			conditionvariableValue="value";
			conditionvariablePart = conditionString.substring(endname+2, conditionString.indexOf("'", endname+2));
		} else {
			// Any other condition is parsed from its quoted arguments and '=' as in buildCaseFSP.
			int beginname = conditionString.indexOf("'") + 1;
			int endname = conditionString.indexOf("'", beginname);
			conditionvariableName =
				conditionString.substring(beginname, endname);

			beginname = conditionString.indexOf("'", endname+1) + 1;
			endname = conditionString.indexOf("'", beginname);
			conditionvariablePart =	conditionString.substring(beginname, endname);

			beginname = conditionString.indexOf("=");
			endname = conditionString.indexOf("'", beginname);
			conditionvariableValue = conditionString.substring(beginname + 1).trim();
			
		}

		compositionString =
			compositionString + conditionvariableName + conditionvariablePart;

		//put in while condition operation
		compositionString =
			compositionString
				+ " = "
				+ conditionvariableName
				+ "."
				+ conditionvariablePart;
		compositionString =
			compositionString + ":" + strBPELProcessName + "_variable(0).";

		compositionString =
			conditionvariableName.toUpperCase()
				+ conditionvariablePart.toUpperCase()
				+ "OUTCOME";
		// The OUTCOME composition joins the instance, e.g. ORDERSTATUSOUTCOME, without the while's
		// own name in front, unlike cases.
		CompositionList.add(compositionString);

		compositionString =
			"||"
				+ compositionString
				+ " = "
				+ conditionvariableName
				+ "."
				+ conditionvariablePart
				+ ":"
				+ strBPELProcessName
				+ "_variable.";
		writeFSPOutput(compositionString);

		//Build and add while alphabet
		compositionString =
			conditionvariableName.toUpperCase()
				+ conditionvariablePart.toUpperCase()
				+ "OUTCOME_ALPHABET";
		AlphabetList.add(compositionString);
		compositionString =
			"set "
				+ compositionString
				+ " = {"
				+ conditionvariableName
				+ "."
				+ conditionvariablePart
				+ ".{read,write}.["
				+ strBPELProcessName
				+ "_IntRange]}";
		writeFSPOutput(compositionString);
		
		
		writeFSPOutput("");
		writeFSPOutput("");
		// The EVAL pair loops: if the read value's index matches, the body runs and evaluation
		// repeats, else the loop ends, e.g. 'then WHILE1;ORDERSTATUSEVAL else END.'
		writeFSPOutput(
			conditionvariableName.toUpperCase()
				+ conditionvariablePart.toUpperCase()
				+ "EVAL = ("
				+ conditionvariableName
				+ "."
				+ conditionvariablePart
				+ ".read[i:"
				+ strBPELProcessName
				+ "_IntRange]->"
				+ conditionvariableName.toUpperCase()
				+ conditionvariablePart.toUpperCase()
				+ "EVAL[i]),");
		writeFSPOutput(
			conditionvariableName.toUpperCase()
				+ conditionvariablePart.toUpperCase()
				+ "EVAL[i:"
				+ strBPELProcessName
				+ "_IntRange] = if (i=="
				+ getAssignValue(conditionvariableName, conditionvariableValue)
				+ ")");
		writeFSPOutput(
			"then "
				+ compositionName
				+ ";"
				+ conditionvariableName.toUpperCase()
				+ conditionvariablePart.toUpperCase()
				+ "EVAL"
				+ " else END.");


		//Passive or active sequence within while statement

		whilecompositionName = compositionName;

		compositionString =
			"||" + compositionName + " = (";
		constructcounter = 0;
		String constructString = "";
		//-- Hookup conditions and listeners
		compositionName =
			conditionvariableName.toUpperCase()
				+ conditionvariablePart.toUpperCase()
				+ "EVAL";

		//Build composition string for all actions enclosed by the while
		for (int loop = 0;
			loop < constructNodeList.getLength();
			loop++) {
			// Comment nodes are not skipped here: a comment first among the children leaves the
			// body name empty, and each child without attributes triggers the no-name warning.
			constructNode = constructNodeList.item(loop);
			if (!isTextNode(constructNode)) {
				constructString =
					translateBPELNode(constructNode, false);
				if (constructcounter > 0) {
					compositionString =
						compositionString + " || ";
				} else {
					whileLoopActionName = constructString;
				}
				if (!constructNode.hasAttributes()) {
					constructName = "*unknown*";
					reportNodeWarning(constructNode,	"has no name.");
				} else {
					constructName = compositionName;
				}
				compositionString =
					compositionString + constructName;

				constructcounter++;
			}
		}
		// Example: '||WHILE1 = (P_SEQUENCE2).' names the body that EVAL runs on a match.
		writeFSPOutput(
			"||"
				+ whilecompositionName
				+ " = ("
				+ whileLoopActionName
				+ ").");
		compositionString = compositionString + ").";
		// Returns the evaluation process name, ORDERSTATUSEVAL here, so the parent starts the
		// while by testing its condition.
		return compositionName;
	}

	public String buildScopeFSP(org.w3c.dom.Node SequenceNode) {
		NodeList constructNodeList = null;
		org.w3c.dom.Node constructNode = null;

		String compositionString = "";
		int constructcounter = 0;
		String constructString = "";
		String compositionName = "";

		try {
			constructNodeList = SequenceNode.getChildNodes();

			// Name from name, else SCOPE plus actionID, a counter shared with actions.
			if (SequenceNode.hasAttributes()) {
				try {
					compositionName = SequenceNode.getAttributes().getNamedItem("name").getNodeValue().toUpperCase();
				} catch (Exception e) {
						compositionName = SequenceNode.getNodeName().toUpperCase()+(actionID++);
				}
			} else {
				compositionName = SequenceNode.getNodeName().toUpperCase()+(actionID++);
			}

			withinScope = true;
			writeFSPOutput("//-------------------------------------------------------");
			writeFSPOutput("// start Scope: " + compositionName);

			//Check if in case statement
			if (SequenceNode.getNodeName().equals("otherwise")) {
				compositionName += "EVAL";
			}
			// Unlike a sequence, the scope runs its children in parallel: '||SCOPE3 = (P_A ||
			// P_B).'; a scope with no translated children gives '()'.
			compositionString = "||"+ compositionName + " = (";
			constructcounter = 0;

			// Compose enclosed activities in parallel
			for (int loop = 0;	loop < constructNodeList.getLength();loop++) {
				constructNode = constructNodeList.item(loop);
				if (!isTextNode(constructNode))
					if (!constructNode.getNodeName().equals("#comment")) {
						if (constructcounter > 0) {
							compositionString =
								compositionString + " || ";
						}
						constructString =
							translateBPELNode(constructNode, false);
						if (constructNode.hasAttributes()
							& (constructString.length() == 0)) {
							compositionString =
								compositionString + constructString;
						} else {
							compositionString =
								compositionString + constructString;
						}
						if (constructString.length()>0) constructcounter++;
					}
			}

			compositionString = compositionString + ").";
			writeFSPOutput(compositionString);

		} catch (Exception E) {
			System.err.println("\nERRROR...");
			E.printStackTrace(System.err);
		}
		// Both flags are cleared after the children, whether or not translation threw.
		hasFaultHandler = false;
		withinScope = false;

		writeFSPOutput("// end Scope: " + compositionName);
		writeFSPOutput("//-------------------------------------------------------");
		return compositionName;
	}

	public String buildLinkFSP(org.w3c.dom.Node FlowNode) {
		String compositionString = "";
		String compositionName = "";

		// An element with attributes must carry name; one without attributes keeps an empty name.
		if (FlowNode.hasAttributes()) {
			compositionName = FlowNode.getAttributes().getNamedItem("name").getNodeValue().toUpperCase();
		}

		compositionName = compositionName.replace('-', '_');

		// Numbering uses the list size before adding, so a first link named l1 gives 'LINK1 = (l1
		// -> END).'; a repeated name is added again, but getLinkValue always finds its first
		// position.
		writeFSPOutput(
			"LINK"
				+ (LinksList.size()+1)
				+ " = ("
				+ compositionName.toLowerCase()
				+ " -> END).");
		LinksList.add(compositionName.toLowerCase());
		// Returns an empty string, so links add nothing to their parent's composition.
		return compositionString;
	}

	private String actionSourceandTargets(org.w3c.dom.Node aNode, String parentName, String processName) {
		NodeList constructNodeList = null;
		org.w3c.dom.Node constructNode = null;
		String constructString = "";
		int constructcounter = 0;
		String actionName = "";
		String conditionString = "";
		String conditionvariableName = "";
		String conditionvariablePart;
		String conditionvariableValue;
		String linkno = "";
		LinkedList linksAlphabetList = null;

		String constructname ="";
		boolean hassrctargetlinks = false;
	
		LinkedList srclist = new LinkedList();
		LinkedList targetlist = new LinkedList();
		
		linksAlphabetList = new LinkedList();
		String linkLabel="";
		linksAlphabetList.clear();

		constructNodeList = aNode.getChildNodes();

		for (int loop = 0; loop < constructNodeList.getLength(); loop++) {
			constructNode = constructNodeList.item(loop);
			// Only source and target children take part; each needs linkName, lowercased with '-'
			// as '_' to match the names buildLinkFSP stores.
			if ((!isTextNode(constructNode))
				& (constructNode.getNodeName().equals("source")
					| constructNode.getNodeName().equals("target"))) {
				constructname = parentName + "LINKSEQ";
				constructcounter++;
				actionName =
					constructNode
						.getAttributes()
						.getNamedItem("linkName")
						.getNodeValue()
						.toLowerCase();
				actionName = actionName.replace('-', '_');

				// The LINK number, so a link registered second is LINK2.
				linkno = (getLinkValue(actionName) + 1) + "";

				//Build actions - links
				if (constructNode.getAttributes().getLength() > 1) {

					constructNode
						.getAttributes()
						.getNamedItem("transitionCondition")
						.getNodeValue()
						.toLowerCase();

					// Any attribute besides linkName marks a guarded link, which must carry
					// transitionCondition in the quoted form buildCaseFSP parses, or a read
					// throws.
					conditionString =
						constructNode
							.getAttributes()
							.getNamedItem("transitionCondition")
							.getNodeValue();
					int beginname = conditionString.indexOf("'") + 1;
					int endname = conditionString.indexOf("'", beginname);
					conditionvariableName =
						conditionString.substring(beginname, endname);

					beginname = conditionString.indexOf("'", endname+1) + 1;
					endname = conditionString.indexOf("'", beginname);
					conditionvariablePart =	conditionString.substring(beginname, endname);

					beginname = conditionString.indexOf("=");
					endname = conditionString.indexOf("'", beginname);
					conditionvariableValue = conditionString.substring(beginname + 1).trim();



					// Guarded link n writes the guard evaluation, then '||PARENTLINKnCONT =
					// request.guardlinkn:P_variable.' and its alphabet set, and is listed as
					// PARENTGUARDLINKn.
					writeFSPOutput(buildGuardFSP(	constructNode, conditionvariableName, conditionvariableValue, "LINK"+(linkno)+"; END", "LINK"+linkno));
					writeFSPOutput("||"	+ parentName	+ "LINK"+linkno+"CONT = request.guardlink"+linkno+":"+ strBPELProcessName+"_variable.");
					writeFSPOutput("set " + parentName+"LINK"+linkno+"CONT_ALPHABET = {request.guardlink"+(linkno)+".{read,write}.["
						+ strBPELProcessName	+ "_IntRange"	+ "]}");
					linksAlphabetList.add(parentName+"LINK"+linkno+"CONT_ALPHABET");

					linkLabel = parentName+"GUARD"+"LINK"+linkno;
				} else  {
					// An unguarded link composes its LINKn process under a source or target name,
					// e.g. '||P_XSRCLINK1 = (LINK1).'
					if (constructNode.getNodeName().equals("source")){
						constructString = 
							"||"+
							(parentName+"SRCLINK"+linkno
						+ " = (LINK"+((getLinkValue(actionName) + 1))+").");
						linkLabel=parentName+"SRCLINK"+linkno;
					}
					else
					{
						constructString = 
							"||" + 
							(parentName+"TARGETLINK"+linkno
						+ " = (LINK"+((getLinkValue(actionName) + 1))+").");
						linkLabel=parentName+"TARGETLINK"+linkno;
					}
					writeFSPOutput(constructString);					
				}
					
				//Process the sequence TARGET
				
				if (constructNode.getNodeName().equals("source")){
					srclist.add(linkLabel);
				} else {
					targetlist.add(linkLabel);
				}
			}
		}

		// The wrapper runs targets, then the action, then sources. Example: action P_X with target
		// LINK2 and source LINK1 writes '||P_XTARGETLINKS = (P_XTARGETLINK2).', '||P_XSRCLINKS =
		// (P_XSRCLINK1).' and 'P_XLINKSEQ = P_XTARGETLINKS; P_X;P_XSRCLINKS; END.', returning
		// P_XLINKSEQ.
		constructString = parentName+"LINKSEQ = ";
		
		if (targetlist.size()>0){
			String linkComp = "";
			linkComp = "||"+parentName+"TARGETLINKS = (";
			hassrctargetlinks = true;
			Iterator I;
			I = targetlist.iterator();
			while (I.hasNext()) {
				linkComp =linkComp + I.next(); 
				if (I.hasNext()) {
					linkComp =linkComp + " || ";
				}
			}
			linkComp =linkComp + ").";
			writeFSPOutput(linkComp);
			constructString += parentName+"TARGETLINKS; ";
		}
		
		constructString += processName+";";
		
		if (srclist.size()>0){
			String srclinkComp = "";
			srclinkComp = "||"+parentName+"SRCLINKS = (";
			hassrctargetlinks = true;
			Iterator I;
			I = srclist.iterator();
			while (I.hasNext()) {
				srclinkComp =srclinkComp + I.next(); 
				if (I.hasNext()) {
					srclinkComp =srclinkComp + " || ";
				}
			}
			srclinkComp =srclinkComp + ").";
			writeFSPOutput(srclinkComp);
			constructString += parentName+"SRCLINKS; ";
		}

		//Calculate sequence
		//Add links alphabet if needed.
		constructString += "END";
		// The guarded links' CONT alphabet sets extend the wrapper's alphabet.
		if (linksAlphabetList.size() > 0) {
			constructString += " + {";
			Iterator I;
			I = linksAlphabetList.iterator();
			while (I.hasNext()) {
				constructString =
					constructString + I.next();
				if (I.hasNext()) {
					constructString =
						constructString + ",";
				}
			}
			constructString = constructString	+ "}";
		}
		constructString += ".";
				
		// With no source or target children nothing is written, and processName comes back
		// unchanged.
		if (!hassrctargetlinks){
			constructname = processName;
		}
		else
		{
			writeFSPOutput(constructString);		
		}	
		
		return constructname;
	}

	public String buildGuardFSP(	org.w3c.dom.Node FlowNode,
		String conditionvariableName,
		String conditionvariableValue,
		String guardactionlist,
		String guardlabel) {
		String compositionString = "";
		String compositionName = "";
		String conditionvariablePart = "";

		String intRange = strBPELProcessName+"_IntRange";
		
		if (FlowNode.hasAttributes()){
			compositionName =	FlowNode.getAttributes().getNamedItem("linkName").getNodeValue().toUpperCase();
		}
		// The name comes from the parent activity's name attribute, which must exist: activity
		// approve in process LOAN gives LOAN_APPROVE.
		compositionName = strBPELProcessName+"_"+FlowNode.getParentNode().getAttributes().getNamedItem("name").getNodeValue().toUpperCase();

		// For the label LINK2 the part is guardLINK2, used upper-cased in process names and
		// lowercased in the read action.
		conditionvariablePart = "guard"+guardlabel;     

		writeFSPOutput("");
		// Example: 'LOAN_APPROVEGUARDLINK2 =
		// (order.guardlink2.read[i:LOAN_IntRange]->LOAN_APPROVEGUARDLINK2[i]),' then
		// 'LOAN_APPROVEGUARDLINK2[i:LOAN_IntRange] = if (i==0) then LINK2; END.' when the compared
		// value was the first seen for order.
		writeFSPOutput(
			compositionName
				+ conditionvariablePart.toUpperCase()
				+ " = ("
				+ conditionvariableName
				+ "."
				+ conditionvariablePart.toLowerCase()
				+ ".read[i:"
				+ intRange
				+ "]->"
				+ compositionName
				+ conditionvariablePart.toUpperCase()
				+ "[i]),");
		writeFSPOutput(
			compositionName
				+ conditionvariablePart.toUpperCase()
				+ "[i:" + intRange + "] = if (i=="
				+ getAssignValue(conditionvariableName, conditionvariableValue)
				+ ") then "
				+ guardactionlist
				+ ".");

		// Returns an empty string; the caller writes that as a blank line after these definitions.
		return compositionString;
	}

	public String buildvariablesFSP(org.w3c.dom.Node FlowNode) {
		String compositionString = "";
		String compositionName = "";
		String intRange="";
		String strEnum="";

		// Ignores the variables element's contents and writes the same fixed definitions for every
		// process, named after it.
		writeFSPOutput("// variable start");

		compositionName =	strBPELProcessName+ "_" + "variable";
		intRange = strBPELProcessName+ "_" + "IntRange";

		strEnum = compositionName+"_ENUM";

			// Indexes from getAssignValue start at 0, and this range holds 0 and 1.
			writeFSPOutput("range "+intRange+" = 0..1");
		//Build variable container
		writeFSPOutput(
			compositionName+"(A=0) = "
				+ compositionName
				+ "[A],");
		// P_variable starts at 0 and offers a write of any range value or a read of the current
		// one: 'P_variable[i:P_IntRange] = ( write[j:P_IntRange]->P_variable[j] |
		// read[i]->P_variable[i]),'. The 'null state also accepts writes.
		writeFSPOutput(
			compositionName	+ "[i:"
				+ intRange
				+ "] = ( write[j:"
				+ intRange
				+ "]->"
				+ compositionName
				+ "[j] | read[i]"
				+ "->"
				+ compositionName
				+ "[i]),");
		writeFSPOutput(
			compositionName	+ "['null] = ( write[j:"
			+ intRange
			+ "]->"
			+ compositionName
			+ "[j] | read['null]"
			+ "->"
			+ compositionName
			+ "['null]).");
		
		writeFSPOutput("");
		
		// The enumerated variant uses the fixed set {a, b, c} with the same read and write shape.
		writeFSPOutput("set "+strEnum+" = {a, b, c}");

		//Build variable enum container
		writeFSPOutput("ENUM_"+compositionName+"(A='null) = "
				+ compositionName
				+ "[A],");
		writeFSPOutput(
			compositionName	+ "[i:"
				+ strEnum
				+ "] = ( write[j:"
				+ strEnum
				+ "]->"
				+ compositionName
				+ "[j] | read[i]"
				+ "->"
				+ compositionName
				+ "[i]),");
		writeFSPOutput(
			compositionName	+ "['null] = ( write[j:"
			+ strEnum
			+ "]->"
			+ compositionName
			+ "[j] | read['null]"
			+ "->"
			+ compositionName
			+ "['null]).");
		
		writeFSPOutput("");
		
		writeFSPOutput("// variable end");
		writeFSPOutput("");
		return compositionString;
	}

	private String buildFlowFSP(org.w3c.dom.Node FlowNode) {
		NodeList constructNodeList = null;
		org.w3c.dom.Node constructNode = null;

		String compositionString = "";
		int constructcounter = 0;
		String compositionName = "";
		String constructString = "";

		constructNodeList = FlowNode.getChildNodes();

		// A flow with any attribute must have name, with '-' turned into '_'; unnamed flows are
		// FLOW1, FLOW2 and so on.
		if (FlowNode.hasAttributes()) {
			compositionName =	FlowNode.getAttributes().getNamedItem("name").getNodeValue().toUpperCase();
			compositionName = compositionName.replace('-', '_');
		} else {
			compositionName ="FLOW"+ (flowIDCounter++);
		}

		compositionString = "||"+ compositionName + " = (";
			//Build composition string for all actions enclosed by the flow
		constructcounter = 0;
		for (int loop = 0;	loop < constructNodeList.getLength();	loop++) 
		{
			constructNode = constructNodeList.item(loop);
			if (!isTextNode(constructNode)) 
			{
				constructString = translateBPELNode(constructNode, false);
				
				// Children that return an empty name, such as links, are left out.
				if (constructString.length()>0)
				{
					if (constructcounter > 0) {
						compositionString =   compositionString + " || ";
					}
				
					compositionString =	compositionString + constructString;
					constructcounter++;
				}
			}
		}
		compositionString = compositionString + ").";

		// Every ';' in the assembled text becomes '||', e.g. '||MAIN = (P_A || P_B).' for flow
		// main with children P_A and P_B.
		compositionString = compositionString.replaceAll(";","||");
		writeFSPOutput(compositionString);
		// Every flow, nested or not, joins the _Instance composition.
		CompositionList.add(compositionName);
		return compositionName;
	}

	/**
	 * Counts the partner and variable children of the first partners and variables elements, and
	 * every sequence, while and flow anywhere in the document, nested ones included; the report
	 * goes to the diagnostic stream, and the result is false.
	 */
	public boolean runAnalysis() {
		boolean result = false;
		NodeList tempNodeList = null;
		NodeList currentnodelist = null;
		
		int noofPartners = 0;
		int noofvariables =0;
		int noofSequences = 0;
		int noofWhile = 0;
		int noofFlow = 0;
		
		currentnodelist =
			bpelDoc.getElementsByTagName("partners");
		if (currentnodelist.getLength() > 0) {
			tempNodeList =
				currentnodelist.item(0).getChildNodes();
			for (int loop = 0; loop < tempNodeList.getLength();
				loop++) {
				if (tempNodeList.item(loop).getNodeName().compareTo("partner") == 0) {
					noofPartners++;
				}
			}
		}
								
		currentnodelist =
			bpelDoc.getElementsByTagName("variables");
		if (currentnodelist.getLength() > 0) {
			tempNodeList =
				currentnodelist.item(0).getChildNodes();
			for (int loop = 0; loop < tempNodeList.getLength();
				loop++) {
				if (tempNodeList.item(loop).getNodeName().compareTo("variable") == 0) {
					noofvariables++;
				}
			}
		}

		currentnodelist =
				bpelDoc.getElementsByTagName("sequence");
			noofSequences = currentnodelist.getLength();
		currentnodelist =
				bpelDoc.getElementsByTagName("while");
			noofWhile = currentnodelist.getLength();
		currentnodelist =
				bpelDoc.getElementsByTagName("flow");
			noofFlow = currentnodelist.getLength();

		writeOutput("//******************************************************");
		writeOutput("//************     BPEL ANALYSIS        ****************");
		writeOutput("//******************************************************");
		writeOutput("//PARTNERS   : "+noofPartners);
		writeOutput("//variableS : "+noofvariables);
		writeOutput("//SEQUENCES  : "+noofSequences);
		writeOutput("//WHILE      : "+noofWhile);
		writeOutput("//FLOW       : "+noofFlow);
		writeOutput("//******************************************************");		
		writeOutput("//******************************************************");
		return result;
	}

	public boolean convertProcess(String processName) {
		boolean result = false;
		return result;
	}

	/**
	 * Needs loadFSP to have read a file. Returns the definition text from its '=' on, null for a
	 * name not loaded, and an empty string when nothing was loaded.
	 */
	public String GetFSPProcess(String processname) {
		if (!FSPProcessList.isEmpty()) {
			return (String) FSPProcessList.get(processname);
		} else {
			return "";
		}
	}

	public LinkedList extractFSPSpecLabels(String fspspecpath, boolean isfile) {
		java.io.File file;
		int actionend = 0;
		int actionstart = 0;
		String action2 = "";

		LinkedList specLinkedList = new LinkedList();
		try {
			specLinkedList.clear();
			if (fspspecpath.length() > 0) {
				BufferedReader read;
				// The argument is a file path, or, with isfile false, the FSP text itself.
				if (isfile) {
					file = new File(fspspecpath);
					read =
						new BufferedReader(
							new InputStreamReader(new FileInputStream(file)));
				} else {
					read =
						new BufferedReader(
							new InputStreamReader(
								new StringBufferInputStream(fspspecpath)));
				}

				String s = read.readLine();
				while (s != null) {

					actionend = 0;

					s = read.readLine();
					if (s != null) {
						// Labels are the texts between consecutive '->': in 'P = (a->b->c->P).' b
						// and c are found, but a, which has no '->' before it, is not.
						actionstart = s.indexOf("->", actionend);
						while (actionstart > 0) {
							if (actionstart > 0) {
								actionend = s.indexOf("->", actionstart + 2);
								if (actionend > 0) {
									String actionstr = s.substring(actionstart + 2, actionend).trim();
									
									int action2end = s.indexOf("->", actionend + 2);
									if (action2end > 0) {
										action2 = s.substring(actionend + 2,action2end).trim();
									}
									
									//get first char of action and test
									char actionchar = actionstr.charAt(0);
									// Only a label starting with a lowercase letter is kept,
									// together with the label after it; labels containing '|' and
									// repeats are dropped.
									if (Character.isLowerCase(actionchar)) {
										if (specLinkedList.indexOf(actionstr) < 1& actionstr.length() > 0 & actionstr.indexOf("|")<0&!specLinkedList.contains(actionstr)) {specLinkedList.add(actionstr);	}
										if (specLinkedList.indexOf(action2) < 1& action2.length() > 0 & action2.indexOf("|")<0&!specLinkedList.contains(action2)) {specLinkedList.add(action2);}
									}
								}
							}
							// The next search starts at the arrow just used, so each label between
							// arrows is examined; when no further arrow follows, the line is done.
							if (actionend > 0) {
								actionstart = s.indexOf("->", actionend);
							} else {
								actionstart = 0;
							}
						}
					}
				}
				read.close();

				return specLinkedList;
			}

		} catch (Exception E) {
			//Print output.
			E.printStackTrace();
			return specLinkedList;
		}
		return specLinkedList;
	}

	public void printFSPProcessList() {
		String process = "";
		Iterator i = FSPProcessList.keySet().iterator();
		while (i.hasNext()) {
			process = (String) i.next();
		}
	}

	//---- LOAD ---------------------------------------------------------------
	public boolean loadFSP(String FSPInput, boolean isFilename) {
		boolean result = false;

		String text = "";
		String processname = "";
		String lastprocessname = "";

		int processname_end = 0;

		java.io.StringBufferInputStream inStream;

		if (FSPInput.length() > 0) {
			java.io.BufferedReader in = null;
			try {
				if (isFilename) {
					writeOutput("Loading FSP Input: " + FSPInput);
					// A new map replaces the previous one on every file load.
					FSPProcessList = new HashMap();
					in = new BufferedReader(
								new FileReader(FSPInput));
					text = in.readLine();
					
					while (text != null) {
						// Each non-empty line without '//' is split at its first '='; a line
						// without '=' throws, which ends loading and gives false.
						if (text.length()>0) if(text.indexOf("//")<0){
							processname_end = text.indexOf("=");
							processname = text.substring(0, processname_end).trim();
							// A line with ',' is stored under the previous comma line's name, '_'
							// and its own name, and then becomes the previous; a line without ','
							// is stored under its own name and resets that. Example: 'P = (a->Q),'
							// then 'Q = (b->P),' then 'R = (c->END).' give the keys _P, P_Q and R.
							if (text.indexOf(",")>0){
								FSPProcessList.put(lastprocessname+"_"+processname, text.substring(processname_end));
								lastprocessname = processname;
							} else {
								FSPProcessList.put(processname, text.substring(processname_end));
								lastprocessname = "";
							}
						} 
						
						text = in.readLine();
					}
					in.close();
					
					printFSPProcessList();
				} else {
					inStream =	new StringBufferInputStream(FSPInput);
				}
				result = true;
			} catch (Exception E) {
				E.printStackTrace(System.err);
				try { if (in != null) in.close(); } catch (java.io.IOException e) { }
			}
			if (result) {
				writeOutput("Successfully Loaded : "+ FSPInput);
			} else {
				writeOutput("Failed input : "+ FSPInput);				
			}
		} else {
			writeOutput("ERROR: No BPEL input specified to load."+ FSPInput);	
		}
		return result;
	}

	public boolean loadBPEL(String BPELInput, boolean isFilename) {
		boolean result = false;

		if (BPELInput.length() > 0) {
			try {
				DocumentBuilderFactory dbf =
					DocumentBuilderFactory.newInstance();
				// This setting only removes whitespace when the parser validates against a
				// grammar, so #text nodes remain between elements and the builders skip them.
				dbf.setIgnoringElementContentWhitespace(true);
				// Do not resolve external entities or DTDs
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				DocumentBuilder db = dbf.newDocumentBuilder();

				if (isFilename) {
					writeOutput("Loading BPEL Input: " + BPELInput);
					bpelDoc = db.parse(BPELInput);
				} else {
					java.io.StringBufferInputStream is =
						new StringBufferInputStream(BPELInput);
					bpelDoc = db.parse(is);
				}
				// Only the first process element supplies strBPELProcessName, upper-cased; it
				// needs a name attribute, or the catch prints the error and the result is false.
				processlist =
					bpelDoc.getElementsByTagName("process");
				if (processlist.getLength() > 0) {
					currentprocessnode =
						processlist.item(0);
					strBPELProcessName =
						currentprocessnode
							.getAttributes()
							.getNamedItem("name")
							.getNodeValue()
							.toUpperCase();
				} else {
					writeOutput("ERROR: No process found.");
				}
				// True means the text parsed, even when no process element was found.
				result = true;
			} catch (Exception E) {
				E.printStackTrace(System.err);
			}
		} else {
			writeOutput("ERROR: No BPEL input specified to load." + BPELInput);
		}
		return result;
	}

	public void setFSPOutput(OutputStream os) {
		outFSPStream = os;
	}

	public void setOutput(OutputStream os) {
		outStream = os;
	}

	/**
	 * Appends a newline, writes in the platform's default charset and flushes; without a stream
	 * the text goes to standard output. Errors are printed, not thrown, and the result is false
	 * either way.
	 */
	private boolean writeFSPOutput(String strOut) {
		boolean result = false;
		try {
			if (outFSPStream != null) {
				strOut += "\n";
				outFSPStream.write(strOut.getBytes());
				outFSPStream.flush();
			} else {
				System.out.println(strOut);
			}
		} catch (Exception E) {
			E.printStackTrace(System.err);
		}
		return result;
	}

	/**
	 * Works like writeFSPOutput, but for the diagnostic stream.
	 */
	private boolean writeOutput(String strOut) {
		boolean result = false;
		try {
			if (outStream != null) {
				strOut += "\n";
				outStream.write(strOut.getBytes());
				outStream.flush();
			} else {
				System.out.println(strOut);
			}
		} catch (Exception E) {
			E.printStackTrace(System.err);
		}
		return result;
	}

	/**
	 * Translates a fixed relative BPEL file with both the FSP and the diagnostics on standard
	 * output, runs the element count first, and does not store actions.
	 */
	public static void main(String[] args) {
		String ltsaFile = "collaxa/switch.bpel";

		java.io.File BPELFileObj = new File(ltsaFile);
		String BPELFile = BPELFileObj.getAbsolutePath();

		int ext = BPELFileObj.getAbsolutePath().lastIndexOf(".");
		String CompositeProcess =
			BPELFileObj.getAbsolutePath().substring(0, ext);

		try {
			bpel2fsp converter = new bpel2fsp();
			
			converter.setFSPOutput(System.out);
			converter.loadBPEL(BPELFile, true);
			converter.runAnalysis();
			converter.translateToFSP(false);
		} catch (Exception E) {
			E.printStackTrace();
		}

	}

    /**
     * Copy-on-write listener list: add and remove replace the Vector rather than change it, so the
     * fire methods can walk the Vector they read without being disturbed by changes made during
     * notification.
     */
    private transient Vector cellEditorListeners;

    /**
     * Removes the specified <code>CellEditorListener</code>.
     *
     * @param l  the <code>CellEditorListener</code> to be removed
     */
    public synchronized void removeCellEditorListener(CellEditorListener l) {
	if (cellEditorListeners == null
	    || !cellEditorListeners.contains(l)) {
	    return;
	}
	// Removes from a clone and swaps the clone in; an absent listener or no list leaves everything
	// unchanged.
	Vector v = (Vector)cellEditorListeners.clone();
	v.removeElement(l);
	cellEditorListeners = v;
    }

    /**
     * Adds the specified <code>CellEditorListener</code>.
     *
     * @param l  the <code>CellEditorListener</code> to be added
     */
    public synchronized void addCellEditorListener(CellEditorListener l) {
	// Starts with room for two listeners; a listener already present is not added again, and the
	// reference is then left as it was.
	Vector v = cellEditorListeners == null
	    ? new Vector(2)
	    : (Vector)cellEditorListeners.clone();
	if (!v.contains(l)) {
	    v.addElement(l);
	    cellEditorListeners = v;
	}
    }

    /** 
     * Notifies all listeners that have registered interest for
     * notification on this event type.  
     */
    protected void fireEditingStopped(ChangeEvent e) {
	if (cellEditorListeners != null) {
	    // The reference is read once, so listeners added or removed during these calls affect only
	    // later events.
	    Vector listeners = cellEditorListeners;
	    int count = listeners.size();
	    for (int i = 0; i < count; i++) {
		((CellEditorListener)listeners.elementAt(i)).editingStopped(e);
	    }
	}
    }

    /** 
     * Notifies all listeners that have registered interest for
     * notification on this event type.  
     */
    protected void fireEditingCanceled(ChangeEvent e) {
	if (cellEditorListeners != null) {
	    // Follows the same snapshot rule as editingStopped, calling editingCanceled on each
	    // listener in registration order.
	    Vector listeners = cellEditorListeners;
	    int count = listeners.size();
	    for (int i = 0; i < count; i++) {
		((CellEditorListener)listeners.elementAt(i)).editingCanceled(e);
	    }
	}
    }

}
