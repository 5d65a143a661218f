/*
 * Outline root whose children list is handed out by getChildren. It adapts only to
 * IWorkbenchAdapter and has no label, image or parent.
 */
package syrerix.editors;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * The root of the outline; its children are the header MarkElements.
 */
public class AdaptableList implements IWorkbenchAdapter, IAdaptable {

	public List children = new ArrayList();

	/**
	 * Returns this, so several adds can be chained.
	 */
	public AdaptableList add(IAdaptable a) {
		children.add(a);
		return this;
	}

	public Object[] getChildren(Object o) {
		return children.toArray();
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
		return adapter == IWorkbenchAdapter.class ? this : null;
	}
}
