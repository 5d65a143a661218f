/*
 * Holds one task row: a description, an owner, a percent complete, a completed flag and a
 * third-column string, defaulting to empty strings, 0 and false. The constructor fills only the
 * description and the owner.
 */
package syrerix.views;

public class ExampleTask {

	private String description = "";
	private String owner = "";
	private int percentComplete = 0;
	private boolean completed = false;
	private String column3 = "";

	public ExampleTask(String desc, String ownr) {
		setDescription(desc);
		setOwner(ownr);
	}

	public boolean isCompleted() {
		return completed;
	}

	public String getDescription() {
		return description;
	}

	public String getOwner() {
		return owner;
	}
	
	public String getColumn3() {
		return column3;
	}

	public int getPercentComplete() {
		return percentComplete;
	}

	public void setCompleted(boolean newCompleted) {
		completed = newCompleted;
	}

	public void setDescription(String newDescription) {
		description = newDescription;
	}

	public void setOwner(String newowner) {
		owner = newowner;
	}

	/**
	 * Despite the parameter name, this sets the third column, not the description.
	 */
	public void setColumn3(String description) {
		column3 = description;
	}
	
	public void setPercentComplete(int newPercentComplete) {
		percentComplete = newPercentComplete;
	}

}
