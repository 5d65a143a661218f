/*
 * Tests that getText returns the whole contents of the given file and closes the stream. The file
 * is a proxy that answers only getContents, and the close override records the call.
 */
package syrerix.views;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFile;
import org.junit.Test;

public class LTSACompilerViewTest {

	boolean closed;

	@Test
	public void readsTheSelectedFileAndClosesIt() {
		ByteArrayInputStream in = new ByteArrayInputStream("P = (p -> P).".getBytes()) {
			public void close() {
				closed = true;
			}
		};
		IFile file = (IFile) LTSADrawViewTest.proxy(IFile.class, "getContents", in);
		assertEquals("P = (p -> P).", new LTSACompilerView().getText(file));
		assertTrue(closed);
	}
}
