/*
 * Viewer sorter that adds nothing to the default ViewerSorter ordering.
 */
package syrerix.editors;

import org.eclipse.jface.viewers.ViewerSorter;

class NameSorter extends ViewerSorter {
}
