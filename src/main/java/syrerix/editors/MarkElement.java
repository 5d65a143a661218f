package syrerix.editors;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class MarkElement implements IWorkbenchAdapter, IAdaptable {

	public MarkElement(MarkElement parent, String label, int start, int end) {
	}

	public int getStart() {
		return 0;
	}

	public Object[] getChildren(Object o) {
		return null;
	}

	public ImageDescriptor getImageDescriptor(Object object) {
		return null;
	}

	public String getLabel(Object o) {
		return null;
	}

	public Object getParent(Object o) {
		return null;
	}

	public Object getAdapter(Class adapter) {
		return null;
	}
}
