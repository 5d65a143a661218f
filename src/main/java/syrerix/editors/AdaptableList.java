package syrerix.editors;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class AdaptableList implements IWorkbenchAdapter, IAdaptable {

	public List children = new ArrayList();

	public AdaptableList add(IAdaptable a) {
		return this;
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
