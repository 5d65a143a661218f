package syrerix.editors;

import ic.doc.ltsa.eclipse.fsp.FSPPartitionScanner;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.DefaultPartitioner;
import org.eclipse.ui.editors.text.FileDocumentProvider;

/** Creates the IDocumentPartitioner for the SQL document. 
 *
 */
public class FSPEditorDocumentProvider
	extends FileDocumentProvider {
		private MultiPageEditor mpe;
		
	/**
	 * Static, so every document from every instance of this provider shares one scanner.
	 */
	private static FSPPartitionScanner scanner = null;
	// available document types
	private static final String[] TYPES =
		new String[] {
			"sql_code",
			"sql_multiline_comment" };

	/**
	 * Each document gets its own partitioner, connected before it is installed; when the
	 * superclass yields no document, partitioning is skipped and null is returned.
	 */
	protected IDocument createDocument(Object element) throws CoreException {
		IDocument document = super.createDocument(element);
		if (document != null) {
			IDocumentPartitioner partitioner = createFSPPartitioner();
			// Connecting lets the partitioner compute the initial partitions from the document's
			// current text.
			partitioner.connect(document);
			document.setDocumentPartitioner(partitioner);
		}
		return document;
	} 
	/** 
	 * Creates an FSP Partitioner for fsp documents.
	 * The partitioner divides the document into sections (partitions) such as:
	 * 1. 	code: text not related to comments
	 * 2. 	/* *\/ style comment: text comented out using C style comments. 
	 * 
	 */
	private DefaultPartitioner createFSPPartitioner() 
	{
		/*The different partitions are determined by an FSPPartitionScanner. */
		
		return new DefaultPartitioner(getFSPPartitionScanner(), TYPES);
	}


// This is useful for debugging. 
/**
 * Convenience method to show a message to the user.
 */
private void showMessage(String message) 
{
	
	MessageDialog.openInformation(null,
		getClass().getName(),
		message);
}
	/**
	 * Return the partition scanner for fsp files.
	 *
	 */
	private FSPPartitionScanner getFSPPartitionScanner() {
		// Created on first use; later calls return the same shared scanner.
		if (scanner == null)
			scanner = new FSPPartitionScanner(mpe);
		return scanner;
	}
}
