/*
 * Callbacks that ExampleTaskList uses to report task additions, removals and updates.
 */
package syrerix.views;

public interface ITaskListViewer {

	public abstract void addTask(ExampleTask task);

	public abstract void removeTask(ExampleTask task);

	public abstract void updateTask(ExampleTask task);

}
