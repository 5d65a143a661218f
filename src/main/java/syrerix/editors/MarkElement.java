package syrerix.editors;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * A node of the outline: a header or an entry, with its trimmed label and its start offset in
 * the FSP text.
 */
public class MarkElement implements IWorkbenchAdapter, IAdaptable {

	private MarkElement parent;

	private String label;

	private int start;

	private List children = new ArrayList();

	public MarkElement(MarkElement parent, String label, int start, int end) {
		this.parent = parent;
		// The label is trimmed, so surrounding blanks from the source line don't appear in the
		// outline.
		this.label = label.trim();
		this.start = start;
		// Creating a child is enough to attach it; children keep their creation order.
		if (parent != null)
			parent.children.add(this);
	}

	public int getStart() {
		return start;
	}

	public Object[] getChildren(Object o) {
		return children.toArray();
	}

	public ImageDescriptor getImageDescriptor(Object object) {
		return null;
	}

	public String getLabel(Object o) {
		return label;
	}

	public Object getParent(Object o) {
		return parent;
	}

	public Object getAdapter(Class adapter) {
		// Only IWorkbenchAdapter is answered, which the outline's content and label providers ask
		// for.
		return adapter == IWorkbenchAdapter.class ? this : null;
	}
}
