/*
 * An Eclipse view that shows the machines of the active editor's composite LTS state. A table on
 * the left lists each machine with its state count, and a tab folder on the right holds a drawing
 * canvas, an alphabet page and a transitions page. updateView("") reloads the CompositeState from
 * the editor, empties the table and name list, rebuilds the machine array through
 * list_new_machines and hands the last entry to the canvas. updateView(name) switches to a named
 * machine and refreshes only the visible page. The arrays sm and list share indices, and the page
 * creation order fixes tab indices 0 (Draw), 1 (Alphabet) and 2 (Transitions).
 */
package syrerix.views;

import ic.doc.ltsa.lts.CompactState;
import ic.doc.ltsa.lts.CompositeState;
import ic.doc.ltsa.lts.LTSInput;
import ic.doc.ltsa.lts.LTSOutput;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.DefaultListModel;

import syrerix.editors.MultiPageEditor;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

public class LTSADrawView extends ViewPart implements ISelectionListener {

 
	private MultiPageEditor mpe;
    private CTabFolder container;
    private LTSADrawTable tableViewer;
	public DrawCanvas drawCanvas;
	private SashForm sash_form;
	/**
	 * Machine names in the same order as sm, with the composition's name prefixed by "||".
	 */
	List list = new ArrayList();
    private StyledText alphabetText;
	private StyledText transitionsText;
    
    CompactState mach = null;
    CompositeState CState;
    int[] lastEvent;
    int[] prevEvent;
    String lastName;


    /**
     * Length of sm after list_new_machines, or 0 when the state has no machines.
     */
    int Nmach = 0;
    int hasC = 0;
    /**
     * Machines of the current composite state, indexed like list, with the composition (if any) in
     * the last slot.
     */
    CompactState[] sm;
    boolean[] machineHasAction;
    boolean[] machineToDrawSet;
    /**
     * Index into sm and list of the machine whose alphabet and transitions pages are shown.
     */
    int currentMachine = 0;
    String[][] labels;

	public void setMPE(MultiPageEditor aMPE){
		mpe = aMPE;
	}
	
    private CTabFolder createContainer(Composite parent) {
        final CTabFolder newContainer = new CTabFolder(parent, SWT.BOTTOM | SWT.FLAT);
        newContainer.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The tab's index becomes the page number that pageChange checks against 1 and 2.
                int newPageIndex = newContainer.indexOf((CTabItem)e.item);
                pageChange(newPageIndex);
            }
        });
        return newContainer;

    }  

    private CTabItem createItem(Control control) {
        CTabItem item = new CTabItem(getTabFolder(), SWT.NULL);
        item.setControl(control);

        return item;
    }

    protected Composite getContainer() {
        return container;
    }

    private CTabFolder getTabFolder() {
        return container;
    }

    protected int getPageCount() {
        CTabFolder folder = getTabFolder();
        if (folder == null || folder.isDisposed())
            return 0;
        return folder.getItemCount();
    }

    private CTabItem getItem(int pageIndex) {
        return getTabFolder().getItem(pageIndex);
    }

    protected Control getControl(int pageIndex) {
        return getItem(pageIndex).getControl();
    }

    protected int getActivePage() {
        CTabFolder tabFolder = getTabFolder();
        if (tabFolder == null || tabFolder.isDisposed())
            return -1;
        return tabFolder.getSelectionIndex();
    }

    
    /**
     * Refreshes the text of the Alphabet or Transitions page from currentMachine when it is
     * selected, so those pages show the machine last picked in the table; the Draw page (index 0)
     * is not redrawn here.
     */
    protected void pageChange(int newPageIndex) {
        // set the focus                     
        Control control = getControl(newPageIndex);
        if (control != null)
            control.setVisible(true);                           
        setFocus();
        if (getActivePage()>0) {
        	if (getActivePage() == 1){
    			displayAlphabet(currentMachine);
    		}
    		if (getActivePage() == 2){
    			displayTransitions(currentMachine);
    		}
        }
    }
    
    protected void setActivePage(int pageIndex) {
        // Assert.isTrue throws when pageIndex is outside the created tabs, so this must run after
        // the pages exist.
        Assert.isTrue(pageIndex >= 0 && pageIndex < getPageCount());
        getTabFolder().setSelection(pageIndex);
    }

	public void createPartControl(Composite parent)
	{
		// A null active editor leaves mpe null, and updateView then clears the canvas.
		mpe = (MultiPageEditor) this.getSite().getPage().getActiveEditor();
		// With weights 100:300 the table takes a quarter of the sash width and the tab folder the
		// rest.
		int[] controlsizes = {100, 300};
		sash_form = new SashForm(parent, SWT.HORIZONTAL);
		tableViewer = new LTSADrawTable(sash_form, this);
		container = createContainer(sash_form);
		drawCanvas = new DrawCanvas(getContainer());
		drawCanvas.mpe = mpe;
	    Item item = createItem(drawCanvas);
	    item.setText("Draw");
		// The call order makes Alphabet tab 1 and Transitions tab 2; sm is still null here, so
		// both display calls leave the text empty.
		createPage1();
		createPage2();
		sash_form.setWeights(controlsizes);
        setActivePage(0);
		// An empty name triggers a full reload from the editor rather than a switch between
		// machines.
		updateView("");
	}

	void createPage1() {
        alphabetText = new StyledText(getContainer(), SWT.H_SCROLL | SWT.V_SCROLL );
        alphabetText.setEditable(false);
        Item item = createItem(alphabetText);
        item.setText("Alphabet");
        displayAlphabet(0);
    }
	
	void createPage2() {
        transitionsText = new StyledText(getContainer(), SWT.H_SCROLL | SWT.V_SCROLL );
        transitionsText.setEditable(false);
        Item item = createItem(transitionsText);
        item.setText("Transitions");
        displayTransitions(0);
    }

	
	/**
	 * Does nothing while sm is null; machine must be a valid index into sm. An alphabet of a and b
	 * gives "{ a, b } ", because a comma follows every word but the last.
	 */
	void displayAlphabet(int machine){
		String alphabetstr = "";
		if (sm != null){
			alphabetstr = alphabetstr + "Process: \n";
			alphabetstr = alphabetstr + "	" + sm[machine].name + "\n";
			alphabetstr = alphabetstr + "Alphabet: \n";
			alphabetstr = alphabetstr + "	{";
			for (int word=0; word < sm[machine].alphabet.length; word++) {
				alphabetstr = alphabetstr  + " "  + sm[machine].alphabet[word];
				if (word < sm[machine].alphabet.length - 1) {
					alphabetstr = alphabetstr + ",";
				}
			}
			alphabetstr = alphabetstr + " } ";
			alphabetText.setText(alphabetstr);
		}
	}
	
	void displayTransitions(int machine){
		String transitionsstr = "";
		// A new SyreRixIO starts with an empty result, so each call shows only this machine's
		// transitions.
		SyreRixIO MyOutput = new SyreRixIO();
		if (sm != null){
			transitionsstr = transitionsstr + "Process: \n";
			transitionsstr = transitionsstr + "	" + sm[machine].name + "\n";
			transitionsstr = transitionsstr + "Transitions: \n";
			// printTransitions writes through the out/outln methods of MyOutput, which append to
			// its result string.
			sm[machine].printTransitions(MyOutput);
			transitionsstr = transitionsstr + MyOutput.result;
			transitionsText.setText(transitionsstr);
		}
	}
	
	public void updateView(String machinename)
	{
		int selmachine = 0;
		// A non-empty name only selects among the machines already loaded; the machine list is not
		// rebuilt.
		if (machinename.length()>0){
			currentMachine = setMachineByName(machinename);
			if (getActivePage() == 0){
				drawCanvas.redraw();
			}
			if (getActivePage() == 1){
				displayAlphabet(currentMachine);
			}
			if (getActivePage() == 2){
				displayTransitions(currentMachine);
			}
		}else{
			// not moving between machines: reset the canvas and the lists
			if (mpe !=null){
				CState = mpe.getCurrentState();
			} // get new CompositeState
			// The table, the name list and the machines are cleared before list_new_machines fills
			// them, so nothing from the previous state is kept.
			removeMachines();
			list.clear();
			sm = null;
			drawCanvas.mach = null;
			if (mpe != null){	
				if (CState != null){
					list_new_machines(CState);
				}
				// sm is set only when the state has machines, and then list holds one name per
				// entry, so selmachine is the last index. With two machines and a composition,
				// list holds three names and the composition at index 2 is chosen.
				if (sm != null){
					if(list.size() > 0){
						selmachine = list.size() - 1;
					}
					drawCanvas.mach = sm[selmachine];
					currentMachine = selmachine;
				}
			} else {
				drawCanvas.mach = null;
			}
			drawCanvas.redraw();
		}
	}
	
	/**
	 * Scans every name, so with duplicate names the last match wins. An unknown name falls back to
	 * the last entry, which needs sm to be non-null.
	 */
	public int setMachineByName(String machinename)
	{
		int selmachine = 0;
		boolean machinefound = false;
		for (int machine=0; machine < list.size(); machine++) {
			if (machinename.equals((String) list.get(machine))) {
				drawCanvas.mach = sm[machine];
				selmachine = machine;
				machinefound = true;
			}
		}
		if (!machinefound){
			if (list.size() > 0){
				selmachine = list.size() - 1;
			} else {
				selmachine = 0;
			}
			drawCanvas.mach = sm[selmachine];       
		}
		return selmachine;
	}

	public void addMachine(String machinename, String states)
	{
   	 tableViewer.getTaskList().addTask(machinename, states);
	}
	
	public void removeMachines()
	{
		// Takes the first task each pass until the list is empty, so the table holds no rows from
		// the previous state.
		while(!tableViewer.getTaskList().getTasks().isEmpty()) {
		     ExampleTask task = (ExampleTask) tableViewer.getTaskList().getTasks().get(0);
		     tableViewer.getTaskList().removeTask(task);
		}
	}
	
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
	}

	/**
	 * An example action method. 
	 */
	private void showMessage(String message) 
	{
		MessageDialog.openInformation(null, "Sample View", message);
	}
	
	public void setFocus()
	{
	}

	private void SetStatusLine(String msg)
	{
		IActionBars actionbars = getViewSite().getActionBars();
		if (actionbars != null){
			IStatusLineManager slm = actionbars.getStatusLineManager();
			if (slm != null){
				slm.setErrorMessage(msg);
			}
		}
	}
	
	private void list_new_machines(CompositeState cs)
	{	
		//claim memory for the processes being run
		int hasC = (cs != null && cs.composition != null) ? 1 : 0;	
		
		if (cs != null && cs.machines != null && cs.machines.size() > 0) {
			sm = new CompactState[cs.machines.size()+hasC];
			Enumeration e = cs.machines.elements();
			int i = 0;
			while (e.hasMoreElements()) {
				sm[i] = (CompactState)e.nextElement();
				i++;
			}
			
			Nmach = sm.length;
			// Machines fill slots 0 to size-1, so the composition goes in the spare last slot.
			if (hasC == 1){
				sm[Nmach-1] = cs.composition;
			}
			machineHasAction = new boolean[Nmach];
			machineToDrawSet = new boolean[Nmach];
		} else {
			Nmach = 0;
			machineHasAction = null;
			machineToDrawSet = null;
		}
		
		DefaultListModel lm = new DefaultListModel();
		for (int i = 0; i < Nmach; i++) {
			// Add the compositions and machines to the new list of machines
			if ((hasC == 1) && (i == Nmach-1)){
				lm.addElement("||" + sm[i].name);
				// The state count shown in the table is maxStates as text.
				String stringstates = "" + sm[i].maxStates;
				addMachine("||" + sm[i].name, stringstates);
				list.add("||" + sm[i].name);
			} else {
				lm.addElement(sm[i].name);
				String stringstates = "" + sm[i].maxStates;
				addMachine(sm[i].name, stringstates);
				list.add(sm[i].name);
			}
		}
	}	
	
	
	

	/**
	 * Serves as both input and output for the LTS library. Input reads the fixed fSrc string at
	 * cursor fPos; output appends every string passed to out or outln to result unchanged.
	 */
	class SyreRixIO implements LTSInput,LTSOutput 
	{
		
		String fSrc = "A = (test -> END). B = (test2 -> END). ||C = (A || B).";
		public int fPos;
		public String result = "";

		public void setFPos(int value) {fPos = value;}

		/**
		 * Steps back one character; below the start it stays at 0 and returns char 0.
		 */
		public char backChar() {
	        fPos -= 1;
	        if (fPos < 0) {
	            fPos = 0;
	            return (char) 0;
	        } else
	            return fSrc.charAt(fPos);
	    }

		/**
		 * Steps forward one character. Past the end it undoes the step and returns char 0: with a
		 * length of n and fPos at n-1, fPos becomes n and then returns to n-1.
		 */
		public char nextChar() {
	        fPos += 1;
	        if (fPos < fSrc.length())
	            return fSrc.charAt(fPos);
	        else {
	            fPos -= 1;
	            return (char) 0;
	        }
	    }

		public void out(String str) {
	        result = result + str;
	    }

		public void clearOutput() {
	        result = "";
	    }

		public void outln(String str) {
	        result = result + str;
	    }
		public void showOutput() {}
		/**
		 * The marker is the current cursor position fPos.
		 */
		public int getMarker() {return fPos;} 
	}

	
	
}
