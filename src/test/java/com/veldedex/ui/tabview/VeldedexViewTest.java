package com.veldedex.ui.tabview;

import static com.veldedex.Workbench.file;
import static com.veldedex.Workbench.find;
import static com.veldedex.Workbench.openEditor;
import static com.veldedex.Workbench.page;
import static com.veldedex.Workbench.ui;
import static com.veldedex.Workbench.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.junit.BeforeClass;
import org.junit.Test;

public class VeldedexViewTest {

	private static IViewPart view;
	private static TabFolder folder;

	@BeforeClass
	public static void showTheView() {
		ui(() -> {
			try {
				view = page().showView("com.veldedex.view");
			} catch (PartInitException e) {
				throw new IllegalStateException(e);
			}
			folder = find(view.getSite().getShell(), TabFolder.class).get(0);
		});
	}

	@Test
	public void theTabsListThePracticesTheWorkshopsAndTheBattles() throws Exception {
		assertEquals("Your practices, Workshops, Battles, Suggestions",
				ui(() -> Arrays.stream(folder.getItems()).map(TabItem::getText).collect(Collectors.joining(", "))));

		assertTrue(waitFor(() -> rows(0).contains("Backend Close streams with try-with-resources Java, Resources")));
		assertTrue(waitFor(() -> rows(1).equals("Backend Streams and resources")));
		assertTrue(waitFor(() -> rows(2).equals("Backend Close streams with try-with-resources Java, Resources")));
	}

	@Test
	public void movingTheCaretShowsTheSuggestionsAndTheNegativeMarkers() throws Exception {
		IFile file = file("Live.java", "class Live {\n  void run() {\n    System.out.println(\"done\");\n  }\n}\n");
		IEditorPart editor = openEditor(file);
		StyledText text = (StyledText) editor.getAdapter(Control.class);

		// EclipseStartup listens to the window some seconds after the start: activate the editor and move the caret until it answers
		boolean marked = waitFor(() -> {
			page().activate(view);
			page().activate(editor);
			text.setCaretOffset(text.getCaretOffset() == 40 ? 41 : 40);
			return negativeMarkers(file).length > 0 && rows(3).equals(" Log with a logger, not System.out Backend");
		});

		assertTrue(marked);
	}

	/** The rows of the table of a tab, each row's cells joined with spaces, one row a line */
	private static String rows(int tab) {
		Control control = folder.getItem(tab).getControl();
		Table table = control instanceof Table ? (Table) control : find((Composite) control, Table.class).get(0);
		return Arrays.stream(table.getItems())
				.map(item -> IntStream.range(0, table.getColumnCount()).mapToObj(item::getText).collect(Collectors.joining(" ")))
				.collect(Collectors.joining("\n"));
	}

	private static IMarker[] negativeMarkers(IFile file) {
		try {
			return file.findMarkers("veldedex.negative.marker", true, IResource.DEPTH_ZERO);
		} catch (CoreException e) {
			throw new IllegalStateException(e);
		}
	}
}
