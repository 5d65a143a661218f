/*
 * Shows tasks in a two-column SWT table through a JFace TableViewer: the first column holds each
 * task's description and the second its owner. The viewer is filled once from the task list's
 * tasks. After that, the constructor registers this object as the list's change listener, and the
 * list keeps the table in step through addTask, removeTask and updateTask. Clicking a column
 * header installs a sorter for that column. Selecting a row hands the task's description to the
 * draw view's updateView.
 */
package syrerix.views;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * The machines of the draw view, one a row: Process is a task's description, States its owner.
 */
public class LTSADrawTable implements ITaskListViewer {

	/**
	 * Created with the table, so each table owns its own list; callers reach it through
	 * getTaskList.
	 */
	private ExampleTaskList taskList = new ExampleTaskList();

	private TableViewer tableViewer;

	public LTSADrawTable(Composite parent, final LTSADrawView view) {
		// SINGLE allows at most one selected row, so the first element of the selection is the
		// whole selection.
		Table table = new Table(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		tableViewer = new TableViewer(table);
		// The column order must match TaskLabelProvider, which gives the description for index 0
		// and the owner for any other index.
		addColumn("Process", 100, ExampleTaskSorter.DESCRIPTION);
		addColumn("States", 50, ExampleTaskSorter.OWNER);
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		tableViewer.setLabelProvider(new TaskLabelProvider());
		// Both providers are set before the input, because setting the input fills the table
		// through them.
		tableViewer.setInput(taskList.getTasks());
		taskList.addChangeListener(this);
		tableViewer.addSelectionChangedListener(event -> {
			// removing the selected row leaves the selection empty
			ExampleTask task = (ExampleTask) ((IStructuredSelection) event.getSelection()).getFirstElement();
			// Without this check, an empty selection would pass a null task to getDescription.
			if (task != null) {
				view.updateView(task.getDescription());
			}
		});
	}

	/**
	 * The criteria is captured for the header's listener. Each click installs a new sorter that
	 * replaces the previous one, so only the last clicked column orders the rows.
	 */
	private void addColumn(String title, int width, final int criteria) {
		TableColumn column = new TableColumn(tableViewer.getTable(), SWT.LEFT);
		column.setText(title);
		column.setWidth(width);
		column.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				tableViewer.setSorter(new ExampleTaskSorter(criteria));
			}
		});
	}

	public ExampleTaskList getTaskList() {
		return taskList;
	}

	public void addTask(ExampleTask task) {
		tableViewer.add(task);
	}

	public void removeTask(ExampleTask task) {
		tableViewer.remove(task);
	}

	public void updateTask(ExampleTask task) {
		// A null property list makes the viewer relabel the whole row rather than only named
		// properties.
		tableViewer.update(task, null);
	}

	/**
	 * Stateless, so the nested class is static; it shows no images.
	 */
	static class TaskLabelProvider extends LabelProvider implements ITableLabelProvider {

		public String getColumnText(Object element, int columnIndex) {
			ExampleTask task = (ExampleTask) element;
			return columnIndex == 0 ? task.getDescription() : task.getOwner();
		}

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
	}
}
