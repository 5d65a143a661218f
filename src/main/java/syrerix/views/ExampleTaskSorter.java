package syrerix.views;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class ExampleTaskSorter extends ViewerSorter {
	
	/**
	 * Criteria values. Any other value makes every pair compare equal.
	 */
	public static final int DESCRIPTION = 1;
	public static final int OWNER = 2;
	public static final int PERCENT_COMPLETE = 3;

	private int criteria;

	public ExampleTaskSorter(int criteria) {
		super();
		this.criteria = criteria;
	}

	public int compare(Viewer viewer, Object e1, Object e2) {		
		// Elements that are not ExampleTask throw ClassCastException.
		ExampleTask p1 = (ExampleTask) e1;
		ExampleTask p2 = (ExampleTask) e2;
		int rc = 0;
		switch (criteria) {
		case DESCRIPTION:
			rc = compareDescriptions(p1, p2);
			break;
		case OWNER:
			rc = compareOwners(p1, p2);
			break;
		case PERCENT_COMPLETE:
			rc = comparePercentComplete(p1,p2);
			break;
		default:
			rc = 0;
		}
		return rc;
	}

	private int comparePercentComplete(ExampleTask p1, ExampleTask p2){
		// The difference is clamped to -1, 0 or 1. For example, 30 and 75 give -45, which is
		// returned as -1.
		int rc=p1.getPercentComplete()-p2.getPercentComplete();
		rc=rc<0?-1:(rc>0?1:0);
		return rc;
	}
	
	/**
	 * Compares the description fields of two ExampleTasks.
	 * 
	 * @param t1
	 *            the first ExampleTask
	 * @param t2
	 *            the second ExampleTask
	 * @return a negative number if the first element is less than the second
	 *         element; the value <code>0</code> if the first element is
	 *         equal to the second element; and a positive number if the first
	 *         element is greater than the second element
	 */
	protected int compareDescriptions(ExampleTask t1, ExampleTask t2) {
		// Uses the collator inherited from ViewerSorter, so ordering follows locale rules rather
		// than raw character codes.
		return collator.compare(t1.getDescription(), t2.getDescription());
	}

	/**
	 * Compares the owner fields of two ExampleTasks.
	 * 
	 * @param t1
	 *            the first ExampleTask
	 * @param t2
	 *            the second ExampleTask
	 * @return a negative number if the first element is less than the second
	 *         element; the value <code>0</code> if the first element is
	 *         equal to the second element; and a positive number if the first
	 *         element is greater than the second element
	 */
	protected int compareOwners(ExampleTask t1, ExampleTask t2) {

		return collator.compare(t1.getOwner(), t2.getOwner());

	}

	/**
	 * Returns the sort criteria of this ExampleTaskSorter.
	 * 
	 * @return the sort criteria of this ExampleTaskSorter.
	 */
	public int getCriteria() {
		return criteria;
	}
}
