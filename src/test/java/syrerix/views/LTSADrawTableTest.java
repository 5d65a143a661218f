/*
 * Builds the table on a shell with a view that records the last machine name passed to updateView.
 * JUnit makes a new instance for each test, so each test gets a fresh shell, table and list; table
 * is the shell's only child. row joins a row's two cells with a space.
 */
package syrerix.views;

import static org.junit.Assert.*;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.After;
import org.junit.Test;

public class LTSADrawTableTest {

	Shell shell = new Shell(Display.getDefault());
	String drawn;
	LTSADrawTable drawTable = new LTSADrawTable(shell, new LTSADrawView() {
		public void updateView(String machinename) {
			drawn = machinename;
		}
	});
	ExampleTaskList list = drawTable.getTaskList();
	Table table = (Table) shell.getChildren()[0];

	@After
	public void tearDown() {
		shell.dispose();
	}

	String row(int index) {
		return table.getItem(index).getText(0) + " " + table.getItem(index).getText(1);
	}

	@Test
	public void tableFollowsTheTaskList() {
		list.addTask("P", "3");
		list.addTask("||C", "6");
		assertEquals(2, table.getItemCount());
		assertEquals("P 3", row(0));
		assertEquals("||C 6", row(1));
		ExampleTask p = list.getTaskByDescription("P");
		p.setOwner("4");
		// setOwner alone leaves the row as it was; taskChanged makes the list tell the table.
		list.taskChanged(p);
		assertEquals("P 4", row(0));
		list.removeTask(p);
		assertEquals(1, table.getItemCount());
		assertEquals("||C 6", row(0));
	}

	@Test
	public void headerClickSortsAndSelectionDrawsTheMachine() {
		list.addTask("Q", "1");
		list.addTask("P", "2");
		// Header clicks are sent by hand. Column 1 sorts by owner, putting "1" first; column 0
		// then sorts by description, putting P first.
		table.getColumn(1).notifyListeners(SWT.Selection, new Event());
		assertEquals("Q 1", row(0));
		table.getColumn(0).notifyListeners(SWT.Selection, new Event());
		assertEquals("P 2", row(0));
		// setSelection in code fires no event, so the click is sent next with the selected item.
		table.setSelection(1);
		Event click = new Event();
		click.item = table.getItem(1);
		table.notifyListeners(SWT.Selection, click);
		assertEquals("Q", drawn);
		// removing the selected row empties the selection without drawing
		list.removeTask(list.getTaskByDescription("Q"));
		// drawn keeps the earlier name.
		assertEquals("Q", drawn);
	}
}
