/*
 * Checks EclipseService against real workspace files opened in the default text editor. One test
 * checks that line extraction reaches the last line of a file that has no trailing newline; the
 * other checks that a negative marker is created as a text marker on the right line and then
 * removed. Every EclipseService call runs on the UI thread through Workbench.ui.
 */
package com.veldedex.appli.service;

import static com.veldedex.Workbench.file;
import static com.veldedex.Workbench.openEditor;
import static com.veldedex.Workbench.ui;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.ui.IEditorPart;
import org.junit.Test;

public class EclipseServiceTest {

	@Test
	public void theLastLineOfTheFileIsSent() throws Exception {
		IEditorPart editor = openEditor(file("Three.txt", "first\nsecond\nlast"));

		// These bounds go far past the three lines, yet the full text still comes back, including
		// the last, unterminated line.
		assertEquals("first\nsecond\nlast", ui(() -> EclipseService.getCurrentLineOfCaret(editor, 0, 500, 500)));
		assertEquals("first\nsecond\nlast", ui(() -> EclipseService.getLinesBetweenPositions(editor, 0, 3)));
	}

	@Test
	public void negativeMarkersAreTextMarkersOfTheRegisteredType() throws Exception {
		IFile file = file("Marked.txt", "one\ntwo\nthree");
		IEditorPart editor = openEditor(file);

		ui(() -> EclipseService.displayNegativeMarker(editor, 1, "Log with a logger"));

		IMarker[] markers = file.findMarkers("veldedex.negative.marker", true, IResource.DEPTH_ZERO);
		assertEquals(1, markers.length);
		assertTrue(markers[0].isSubtypeOf(IMarker.TEXT));
		assertEquals(2, markers[0].getAttribute(IMarker.LINE_NUMBER, -1));
		ui(() -> EclipseService.removePositiveAndNegativeMarkers(editor));
		assertEquals(0, file.findMarkers("veldedex.negative.marker", true, IResource.DEPTH_ZERO).length);
	}
}
