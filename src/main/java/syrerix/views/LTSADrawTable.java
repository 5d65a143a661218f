package syrerix.views;

import org.eclipse.swt.widgets.Composite;

public class LTSADrawTable implements ITaskListViewer {

	private ExampleTaskList taskList = new ExampleTaskList();

	public LTSADrawTable(Composite parent, LTSADrawView view) {
	}

	public ExampleTaskList getTaskList() {
		return taskList;
	}

	public void addTask(ExampleTask task) {
	}

	public void removeTask(ExampleTask task) {
	}

	public void updateTask(ExampleTask task) {
	}
}
