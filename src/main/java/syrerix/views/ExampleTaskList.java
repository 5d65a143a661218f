/*
 * Keeps a list of ExampleTask objects and a separate list of owner strings, and tells every
 * registered ITaskListViewer when a task is added, removed or changed. Listeners sit in a HashSet,
 * so registering the same viewer twice notifies it once, and notification order is not fixed. The
 * owner list starts as a single empty string and grows through addSpecificationAction.
 */
package syrerix.views;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.Vector;

public class ExampleTaskList {

	/**
	 * With zero, initData creates no starting tasks.
	 */
	private final int COUNT = 0;

	private Vector tasks;

	private Set changeListeners;

	private LinkedList Owners_List;

	static final String[] OWNERS_ARRAY = { "?", "Nancy", "Larry", "Joe" };

	public ExampleTaskList() {
		// init locals ...

		tasks = new Vector(0);
		changeListeners = new HashSet();
		initData();
	}

	private void initData() {

		Owners_List = new LinkedList();
		Owners_List.add("");
		
		for (int i = 0; i < this.COUNT; i++) {
			ExampleTask task = new ExampleTask("Task " + i, "");
			task.setOwner("");
			tasks.add(task);
		}
	}

	public void SetOwnerList(LinkedList newownerlist) {
		Owners_List = newownerlist;
	}

	public String[] getOwners() {
		// The last entry of the owner list is left out. The initial list [""] yields an empty
		// array, and after adding "a" the list ["", "a"] yields [""]. An empty list makes the size
		// -1 and throws NegativeArraySizeException.
		String OwnerArray[] = new String[Owners_List.size() - 1];
		for (int i = 0; i < Owners_List.size() - 1; i++) {
			OwnerArray[i] = (String) Owners_List.get(i);
		}
		return OwnerArray;
	}

	public Vector getTasks() {
		return tasks;
	}

	public void addTask(ExampleTask task) {
		// add new tasks at the end instead of in the beginning of the list
		tasks.add(tasks.size(), task);
		Iterator iter = changeListeners.iterator();
		while (iter.hasNext()) {
			ITaskListViewer viewer = (ITaskListViewer) iter.next();
			viewer.addTask(task);
		}
	}

	public void addTask(String description, String owner) {
		// add new tasks at the end instead of in the beginning of the list
		ExampleTask task = new ExampleTask(description, owner);
		// Tasks built from strings start completed, unlike tasks added as objects.
		task.setCompleted(true);
		tasks.add(tasks.size(), task);
		Iterator iter = changeListeners.iterator();
		while (iter.hasNext()) {
			ITaskListViewer viewer = (ITaskListViewer) iter.next();
			viewer.addTask(task);
		}
	}

	public void addSpecificationAction(String specaction, String filepath) {
		// Only the action name is kept; the file path is not stored.
		Owners_List.add(specaction);
	}

	public void removeTask(ExampleTask task) {
		tasks.remove(task);
		Iterator iter = changeListeners.iterator();
		while (iter.hasNext()) {
			ITaskListViewer viewer = (ITaskListViewer) iter.next();
			viewer.removeTask(task);
		}
	}
	
	public void clearTasks(){
		// Empties the task list without notifying listeners.
		Iterator it = tasks.iterator();
		while (it.hasNext()) {
			it.next();
			it.remove();
		}	
	}

	public void taskChanged(ExampleTask task) {
		Iterator iter = changeListeners.iterator();
		while (iter.hasNext()) {
			ITaskListViewer viewer = (ITaskListViewer) iter.next();
			viewer.updateTask(task);
		}
	}

	public void removeChangeListener(ITaskListViewer viewer) {
		changeListeners.remove(viewer);
	}
	
	public ExampleTask getTaskByDescription(String description){
	  boolean found=false;
	  ExampleTask result = null;
	  Iterator iter = tasks.iterator();
	  // Stops at the first matching description and returns null when none matches.
	  while (!found && iter.hasNext()) {
	  	result = (ExampleTask) iter.next();
			if (result.getDescription().equals(description)) {
				found=true;
			}
			else {
				result=null;
			}
	  }
	  return result;
	}

	public boolean hasTaskDescription(String description){
	  boolean found=false;
	  Iterator iter = tasks.iterator();
	  while (iter.hasNext()) {
	  	ExampleTask task = (ExampleTask) iter.next();
			if (task.getDescription().equals(description)) {
				found=true;
			}
	  }
	  return found;
	}

	public boolean hasTaskOwner(String description){
	  boolean found=false;
	  Iterator iter = tasks.iterator();
	  while (iter.hasNext()) {
	  	ExampleTask task = (ExampleTask) iter.next();
			// True when some task with this description has a non-empty owner.
			if (task.getDescription().equals(description)&&(task.getOwner().length()>0)) {
				found=true;
			}
	  }
	  return found;
	}
	
	public void addChangeListener(ITaskListViewer viewer) {
		changeListeners.add(viewer);
	}

}
