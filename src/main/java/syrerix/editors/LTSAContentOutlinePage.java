/*
 * Builds a tree outline of FSP declarations, either from a source string handed in or from the
 * file contents, with one header each for Constants, Sets, Ranges, Compositions, Processes and
 * Properties. Selecting a child moves the MultiPageEditor's caret to that child's start offset.
 * Context menu actions and double-click pass parse, compile, compose, minimise, safety and
 * progress requests on to the same editor. SetEditor must be called before createControl or
 * update, because building the tree calls Editor.doParse for the Compositions group.
 */
package syrerix.editors;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import syrerix.views.LTSADrawView;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.part.PluginTransfer;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

/*
 * This class create the basis for the Treeview Outline page base; it 
 * utilises mouse button listener and also creates an action class used to 
 * implement highlighting the relevant part of the FSP code in the editor.
 * In addition context menus make requests of the editor.
 */

public class LTSAContentOutlinePage 
	extends ContentOutlinePage 
{
	/**
	 * Null when the page is built from a string, in which case the outline is taken from source
	 * alone.
	 */
	protected IFile input;
	protected String strinput;
	/**
	 * When non-empty this text is outlined instead of the file; setPageInput swaps it and the next
	 * update uses the new text.
	 */
	protected String source="";
	
	public TreeViewer viewer;
	/**
	 * Rebuilt on every getContentOutline call; the selection listener searches its two levels to
	 * find the element to jump to.
	 */
	private AdaptableList al;
	private Action parseAction,compileAction,composeAction,minimiseAction,
				   doubleClickAction,drawAction,safetycheckAction,progresscheckAction;
	
	/**
	 * Labels of the selected tree items joined by ", ", so a multi-item selection never equals a
	 * single label.
	 */
	String currentselection="";
	
	MultiPageEditor Editor;
	
	static class OutlineAction extends Action 
	{
		private Shell shell;
		final LTSAContentOutlinePage outline;
		
		/**
		 * Registers on the outline's tree viewer, so the outline's control must already exist when
		 * this action is built.
		 */
		public OutlineAction(final LTSAContentOutlinePage outline, String label) 
		{
			super(label);
			this.outline = outline;
			outline.getTreeViewer().addSelectionChangedListener(new ISelectionChangedListener() {
				
				public void selectionChanged(SelectionChangedEvent event) 
				{
					setEnabled(!event.getSelection().isEmpty());
				}
			});
		}
	
		public void setShell(Shell shell) 
		{
			this.shell = shell;
		}
	
		public void run() 
		{
			MessageDialog.openInformation(shell, "Readme_Outline", "ReadmeOutlineActionExecuted");  //$NON-NLS-1$//$NON-NLS-2$
		}
	}
	
	/*
	 * Set the editor for the current outline
	 */
	public void SetEditor(MultiPageEditor parentEditor)
	{
		Editor = parentEditor;
	}
	public LTSAContentOutlinePage(IFile input)
	{
		this.input = input;
		
	}
	public LTSAContentOutlinePage(String strinput)
	{
		source = strinput;
		this.input = null;
	}
	public void setPageInput(String newsource)
	{
		this.source=newsource;
	}
	
	public void createControl(Composite parent) 
	{
		// The actions must be made before the context menu and double-click hooks run, since those
		// listeners use the action fields.
		super.createControl(parent);
		viewer = getTreeViewer();
		viewer.setContentProvider(new BaseWorkbenchContentProvider());
		viewer.setLabelProvider(new WorkbenchLabelProvider());
		viewer.setInput(getContentOutline(input));
		
		initDragAndDrop();
		
		makeActions();
		hookContextMenu();
		hookDoubleClickAction();
		viewer.addSelectionChangedListener(new ISelectionChangedListener() 
		{
			public void selectionChanged(SelectionChangedEvent event) 
			{
				if (event.getSelection().isEmpty()) 
				{
				} 
				else 
				{
					
					if (event.getSelection() instanceof IStructuredSelection) 
					{
						IStructuredSelection selection = (IStructuredSelection) event.getSelection();
						StringBuffer toShow = new StringBuffer();
						for (Iterator iterator = selection.iterator(); iterator.hasNext();) 
						{
							Object domain = iterator.next();
							String value = ((WorkbenchLabelProvider) viewer.getLabelProvider()).getText(domain);
							toShow.append(value).append(", "); //$NON-NLS-1$
							
						}
						//remove the trailing comma space pair
						if (toShow.length() > 0) toShow.setLength(toShow.length() - 2);
						// Example: selecting items "P" and "Q" gives "P, Q"; selecting only "P"
						// gives "P".
						currentselection=toShow.toString();
					if (currentselection.length()>0)
						{
						// Determine which element was selected
						for (Iterator i=al.children.iterator();i.hasNext();)
							{
							 MarkElement parent=(MarkElement)i.next();
							 Object children[]=parent.getChildren(parent);
							 if (children!=null)
								for (int child=0;child<children.length;child++)
									{
									MarkElement nextchild=((MarkElement)children[child]);
									String label=nextchild.getLabel(nextchild);
									if (label.trim().equals(currentselection))
										{
										
										Editor.moveToInEditor(nextchild.getStart(),nextchild.getStart()+1);
										}
									}
							}
						}
					}
				}
			}
		});		
		
	}
	private void hookContextMenu() 
	{
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied before each showing, so fillContextMenu rebuilds it every time.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() 
		{
			public void menuAboutToShow(IMenuManager manager) 
			{
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getTree().setMenu(menu);
		// Registering the menu under this id lets other plug-ins contribute items at the
		// MB_ADDITIONS markers.
		getSite().registerContextMenu("syrerix.editors.LTSAContentOutlinePage", menuMgr, viewer);
	}

	private void fillContextMenu(IMenuManager manager) {
		manager.add(parseAction);
		manager.add(compileAction);
		manager.add(composeAction);
		manager.add(minimiseAction);
		manager.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		manager.add(safetycheckAction);
		manager.add(progresscheckAction);
		// Other plug-ins can contribute their actions here
		manager.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		manager.add(drawAction);
	}
	
	
	private void hookDoubleClickAction() {
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				doubleClickAction.run();
			}
		});
	}
	
	/**
	 * This method builds the outline tree from the FSP source, grouping
	 * constants, sets, ranges, compositions, processes and properties.
	 */
	private IAdaptable getContentOutline(IAdaptable input) 
	{
		
		int k=0,Buffsize=1123123;
		
		byte buff[] = new byte [Buffsize];
		InputStream is;
		String filestring="";
		// With no source string the file is read. Any exception, including a null input, is
		// swallowed and leaves filestring empty, which yields headers with no children.
		if (source.length()<1)
		{
		OutputStream os = new ByteArrayOutputStream(Buffsize);
		
			try {
				IFile file = (IFile) input;
				is = file.getContents();
				while ((k = is.read(buff)) != -1)
				{
					os.write(buff, 0, k);
				}
				is.close();
				// Converts bytes with the platform default charset.
				filestring=os.toString();
					
			} 
			catch (Exception e) 
			{
				
			}
		}
		else filestring=source;
		
		al = new AdaptableList();
		// Extract the relevant elements of File - only (Const,Range,= etc)
		AddLines("Constants","const",true,filestring,al);
		AddLines("Sets","set",true,filestring,al);
		AddLines("Ranges","range",true,filestring,al);
		AddCompositionLines("Compositions",",",filestring,al);
		AddLines("Processes","=",false,filestring,al);
		AddLines("Properties","property",true,filestring,al);
			
		return al;
	}
	/*
	 * Add the given composition lines into 'al'
	 */
	private void AddCompositionLines(String header,String linestart,String strFSP,AdaptableList al)
	{
		// The header is added before parsing, so a null parse result still leaves an empty
		// Compositions header.
		MarkElement consthead=new MarkElement(null,header,0,0);
		al.add(consthead);
		int pos=0;
		// get hash table containing all composite info
		Hashtable cs=Editor.doParse();
		if (cs==null) return;
	// sort composites and add to tree
		Enumeration e = cs.keys();
		List forSort = new ArrayList();
		while (e.hasMoreElements())
		{
			forSort.add(e.nextElement());
		}
		Collections.sort(forSort);
		for (Iterator i = forSort.iterator(); i.hasNext();)
		{
			String compositionname= i.next().toString();
			// Example: with "||SYS" found at offset 40 the element spans 40..41; a name not
			// written after "||" points to offset 0.
			pos=strFSP.indexOf("||" + compositionname);
			if (pos<0) pos=0;
			new MarkElement(consthead,compositionname,pos,pos+1);
		}

	}
	/*
	 * Add the given lines into 'al'
	 */
	private void AddLines(String header,String linestart,boolean iskeyword,String strFSP,AdaptableList al)
	{
		//Search for the lines in the FSP
		boolean end=false;
		int pos=0;
		MarkElement consthead=new MarkElement(null,header,0,0);
		al.add(consthead);
		int startpos=0;
		// Requiring pos>0 means a match at offset 0 is never outlined, and -1 (no match) ends the
		// loop at once.
		pos=strFSP.indexOf(linestart,pos);
		while (pos>0&& pos<=strFSP.length()&&!end)
			{
			
			startpos=strFSP.indexOf(linestart,pos);
			// For "\nconst N = 3\n": the keyword is at 1 and endpos is 12, giving the label " N = 3"
			// (with CRLF, " N = 3\r"), which MarkElement trims. The label is kept only if it has '='
			// after its first character. A line with no following newline gives endpos -1 and ends
			// the scan.
			if ((startpos>0)&&(iskeyword==true))
					{
						//MarkElements:
						// startpos=index of the keyword on this line
						//endpos=position of the newline that ends this line 
						 int endpos=strFSP.indexOf("\n",startpos);
						 if (endpos>0)
							{
							try {					
								String strconstant=strFSP.substring(startpos+linestart.length(),endpos);
								if (strconstant.indexOf("=")>0)
								{
									new MarkElement(consthead,strconstant,0,0);
								}
								pos=endpos;
								
							} catch (Exception e)
							{
								end=true;
							}
							
							}
						// The next indexOf starts at the newline that closed this line, so each
						// line is read once.
						pos=endpos;
						continue;
					}
				else 
				if (iskeyword==false)
					{
// process = 0,....
						int endpos=startpos;
						// For "=" the scan walks back from each '=' to the previous newline or the
						// start of the text and treats what lies between as the declared name.
						int i=endpos;
						while (endpos>=0)
							{
							boolean addelement=false;
							// Example: for "\nP = (a->P)." the '=' is at 3, the walk stops at the
							// newline at 0, the text "\nP " trims to "P" and is added spanning
							// 1..3. "const N = 3" gives "const N", which has a space and is
							// skipped.
							if ((strFSP.charAt(endpos)=='\n')||(endpos==0))
								{
								String element = strFSP.substring(endpos, startpos);
								// add only single names that are not compositions or indexed 
								if ((element.trim().indexOf(" ")<0)&&(element.indexOf("||")<0)&&(element.indexOf("[")<0))
									{
									// An element with '(' after its first character is never
									// added, whether or not it also has ')'.
									if (element.indexOf("(")>0)
										{
										if (element.indexOf(")")>0) addelement=false;
										}
									else addelement=true;
									if (addelement)
										{
										new MarkElement(consthead,element.trim(),
										endpos+1,startpos);
										}
									}
								//Search for next element;
								startpos=strFSP.indexOf(linestart,startpos+1);
								endpos=startpos;
								}
							else
								{
								/*Check to see if this is the start of a line start i.e. '='*/
								if (strFSP.charAt(endpos)==' ') i=endpos+1;
								//Examine previous character in FSP 	
								endpos--;	
								}
								
							} 
		
					}
				pos=startpos;
			}
	}
	
	private void initDragAndDrop() {
		Transfer[] transfers = new Transfer[] {
			TextTransfer.getInstance(),
			PluginTransfer.getInstance()};
	}
	public void update()
	{
		// Redraw is turned off while the input is replaced and the tree expanded, so the tree is
		// repainted once.
		getControl().setRedraw(false);
		// Rebuilding re-reads the source and calls Editor.doParse again.
		getTreeViewer().setInput(getContentOutline(input));
		getTreeViewer().expandAll();
		getControl().setRedraw(true);
	}
	/**
	 * Convenience method to show a message to the user.
	 */
	private void showMessage(String message) 
	{
		MessageDialog.openInformation(null,
				getClass().getName(),
				message);
	}
	/**
	 * Each action only passes its request on to the editor, so Editor must be set before any menu
	 * item is chosen.
	 */
	private void makeActions() 
	{
		parseAction = new Action() {
			public void run() {
				Editor.doParse();
			}
		};
		parseAction.setText("&Parse");
		parseAction.setToolTipText("Parse FSP");
		parseAction.setImageDescriptor(
			PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(
					ISharedImages.IMG_OBJS_INFO_TSK));
		
		compileAction = new Action() {
			public void run() {
				Editor.doCompile();
			}
		};
		compileAction.setText("&Compile");
		compileAction.setToolTipText("Compose FSP");
		compileAction.setImageDescriptor(
			PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(
				ISharedImages.IMG_OBJ_PROJECT));
				
		composeAction = new Action() {
			public void run() {
				Editor.doCompose();
			}
		};
		composeAction.setText("&Compose");
		composeAction.setToolTipText("Compose FSP");
		composeAction.setImageDescriptor(
			PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(
				ISharedImages.IMG_OPEN_MARKER));

		minimiseAction = new Action() {
			public void run() {
				Editor.doMinimise();
			}
		};
		minimiseAction.setText("&Minimise");
		minimiseAction.setToolTipText("Minimise FSP");
		minimiseAction.setImageDescriptor(
			PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(
				ISharedImages.IMG_OBJ_FILE));
		
		
		safetycheckAction = new Action() {
			public void run() {
				Editor.doAnalyse();
			}
		};
		safetycheckAction.setText("&Safety");
		safetycheckAction.setToolTipText("Perform Safety Check on FSP");
		safetycheckAction.setImageDescriptor(
			PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(
				ISharedImages.IMG_OBJ_FILE));

		progresscheckAction = new Action() {
			public void run() {
				Editor.doProgress();
			}
		};
		progresscheckAction.setText("&Progress");
		progresscheckAction.setToolTipText("Perform Progress Check on FSP");
		progresscheckAction.setImageDescriptor(
			PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(
				ISharedImages.IMG_OBJ_FILE));
		drawAction = new Action() {
			public void run() {
				
				LTSADrawView drawView=null;
				IViewPart views[];
				IViewPart viewpart;
				// Looks for an open view titled "Draw - " plus the editor title, so each editor
				// can have its own draw view.
				views = getSite().getPage().getViews();
				boolean foundview = false;
				for (int view=0; view<views.length && (!foundview);view++)
				{
					viewpart=views[view];
					if (viewpart!=null){
						if (viewpart.getTitle().equals("Draw - "+Editor.getTitle())) 
						{
							drawView=(LTSADrawView)viewpart;
							foundview=true;
						}
					}
				}
				if (drawView==null) 
					{
						// If none is found the draw view is opened by id and fetched again;
						// failures are swallowed, leaving drawView null and skipping the update.
						try {
							getSite().getPage().showView("syrerix.views.LTSADrawView");
							drawView=(LTSADrawView)getSite().getPage().findView("syrerix.views.LTSADrawView");
						}
						catch (Exception e){}
					}
				 
				if (drawView!=null)
					{
						// Binds the view to this editor before redrawing it with an empty
						// argument.
						drawView.setMPE(Editor);
						drawView.updateView("");
					}
			}
		};
		drawAction.setText("&View Process");
		drawAction.setToolTipText("View LTS Process");
		drawAction.setImageDescriptor(
			PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(
				ISharedImages.IMG_OBJ_FILE));

		
		
		// Double-clicking any tree item runs a compile through the editor.
		doubleClickAction = new Action() {
			public void run() {
				ISelection selection = viewer.getSelection();
				Object obj = ((IStructuredSelection) selection).getFirstElement();
				Editor.doCompile();
			}
		};
	}

}
