/*
 * Exercises the Veldedex view inside a running workbench. The view is shown once for the class,
 * and it and its tab folder are kept in static fields that the tests read. Tests open editors,
 * move the caret and wait until the tabs' tables and the files' negative markers match the
 * expected data. rows turns a tab's table into text so that one string comparison checks it. The
 * view test that hides the view and shows it again replaces both static fields, so tests run after
 * it use the new view.
 */
package com.veldedex.ui.tabview;

import static com.veldedex.Workbench.file;
import static com.veldedex.Workbench.find;
import static com.veldedex.Workbench.openEditor;
import static com.veldedex.Workbench.page;
import static com.veldedex.Workbench.ui;
import static com.veldedex.Workbench.waitFor;
import static com.veldedex.Workbench.whenDialogOpens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldedex.appli.service.VeldedexInfraService;
import com.veldedex.domain.repository.ICraftTagReferenceRepo;
import com.veldedex.ui.suggestions.SuggestionsManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.junit.BeforeClass;
import org.junit.Test;

public class VeldedexViewTest {

	/**
	 * Assigned by showTheView, both at class set-up and when a test shows the view again.
	 */
	private static IViewPart view;
	private static TabFolder folder;
	/**
	 * The third line, which calls System.out.println, is what the practice "Log with a logger, not
	 * System.out" is expected to match.
	 */
	private static final String LIVE = "class Live {\n  void run() {\n    System.out.println(\"done\");\n  }\n}\n";

	@BeforeClass
	public static void showTheView() {
		ui(() -> {
			try {
				view = page().showView("com.veldedex.view");
			} catch (PartInitException e) {
				throw new IllegalStateException(e);
			}
			// The search starts from the workbench window's shell, so the first TabFolder found
			// there is taken as the view's.
			folder = find(view.getSite().getShell(), TabFolder.class).get(0);
		});
	}

	@Test
	public void theTabsListThePracticesTheWorkshopsAndTheBattles() throws Exception {
		// The tab order fixes the indexes passed to rows: 0 practices, 1 workshops, 2 battles, 3
		// suggestions.
		assertEquals("Your practices, Workshops, Battles, Suggestions",
				ui(() -> Arrays.stream(folder.getItems()).map(TabItem::getText).collect(Collectors.joining(", "))));

		// The tables fill in after the view has loaded its data, so each check is polled with
		// waitFor. The first cell of a row is the space name, such as Backend.
		assertTrue(waitFor(() -> rows(0).contains("Backend Close streams with try-with-resources Java, Resources")));
		assertTrue(waitFor(() -> rows(1).equals("Backend Streams and resources")));
		assertTrue(waitFor(() -> rows(2).equals("Backend Close streams with try-with-resources Java, Resources")));
		// each tab shows its table inside its group
		assertTrue(ui(() -> Arrays.stream(folder.getItems()).allMatch(item -> find((Composite) item.getControl(), Table.class).size() == 1)));
	}

	@Test
	public void doubleClickingASuggestionFetchesThePracticeInTheBackgroundThenShowsItsDetails() throws Exception {
		ICraftTagReferenceRepo repo = VeldedexInfraService.getCraftTagReferenceRepo();
		List<Boolean> fetchedOnTheUiThread = new CopyOnWriteArrayList<>();
		// Wraps the real repository in a proxy that records, for each call, whether it ran on a UI
		// thread, where Display.getCurrent is not null. The call is then passed on to the real
		// repository.
		ICraftTagReferenceRepo watched = (ICraftTagReferenceRepo) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ICraftTagReferenceRepo.class }, (proxy, method, arguments) -> {
					fetchedOnTheUiThread.add(Display.getCurrent() != null);
					return method.invoke(repo, arguments);
				});
		Shell shell = ui(() -> new Shell());
		SuggestionsList list = new SuggestionsList(watched);
		ui(() -> list.createPartControl(shell));
		// The suggestion data comes from SuggestionsManager, not from the watched repository, so
		// only the list's own calls are recorded.
		list.updateSuggestions(SuggestionsManager.getInstance().getDataForAllSuggestions("System.out.println(\"done\");", "Live.java", "java"));
		Table table = ui(() -> find(shell, Table.class).get(0));
		assertTrue(waitFor(() -> table.getItemCount() == 1));

		List<String> shown = new CopyOnWriteArrayList<>();
		whenDialogOpens(CraftTagReferenceDetail.class, dialog -> {
			shown.add(find(dialog, Label.class).get(0).getText());
			dialog.close();
		});
		ui(() -> {
			// SWT reports a double-click on a table row as DefaultSelection, carrying the row in
			// item.
			Event doubleClick = new Event();
			doubleClick.item = table.getItem(0);
			table.notifyListeners(SWT.DefaultSelection, doubleClick);
		});

		assertTrue(waitFor(() -> shown.equals(List.of("Log with a logger, not System.out"))));
		// Exactly one repository call, made off the UI thread: the practice was fetched in the
		// background.
		assertEquals(List.of(false), fetchedOnTheUiThread);
		ui(() -> shell.dispose());
	}

	@Test
	public void movingTheCaretShowsTheSuggestionsAndTheNegativeMarkers() throws Exception {
		IFile file = file("Live.java", LIVE);

		assertTrue(moveTheCaretUntil(openEditor(file), 40, () -> negativeMarkers(file).length > 0 && rows(3).equals(" Log with a logger, not System.out Backend")));
	}

	@Test
	public void aClosedViewGetsNoMoreSuggestionsAndTheViewShownAgainGetsThem() throws Exception {
		List<IStatus> errors = new CopyOnWriteArrayList<>();
		ILogListener log = (status, plugin) -> {
			if (status.getSeverity() == IStatus.ERROR) {
				errors.add(status);
			}
		};
		// Collects ERROR statuses while the view is hidden and shown again, so listeners left from
		// the closed view would show up here.
		Platform.addLogListener(log);
		ui(() -> page().hideView(view));
		// Shows the view again, which replaces view and folder for the rest of the class.
		showTheView();

		assertTrue(moveTheCaretUntil(openEditor(file("Reopened.java", LIVE)), 40, () -> rows(3).equals(" Log with a logger, not System.out Backend")));
		Platform.removeLogListener(log);
		assertEquals(List.of(), errors);
	}

	@Test
	public void aSecondFileGetsItsOwnMarkersAndItsEditorIsReleasedOnceClosed() throws Exception {
		WeakReference<IEditorPart> closed = openSuggestedThenClose(file("Closed.java", "class Closed {\n  byte[] data = in.readAllBytes();\n}\n"));

		assertTrue(waitFor(() -> {
			// The collector is run on every poll until nothing but the weak reference holds the
			// closed editor.
			System.gc();
			return closed.get() == null;
		}));
	}

	/**
	 * Kept in its own method so that, once it returns, the test keeps only a weak reference to the
	 * editor.
	 */
	private static WeakReference<IEditorPart> openSuggestedThenClose(IFile file) throws InterruptedException {
		IEditorPart editor = openEditor(file);
		// a second file, at the same visible lines as the first, gets its own markers
		assertTrue(moveTheCaretUntil(editor, 20, () -> negativeMarkers(file).length > 0 && rows(3).contains("Close streams with try-with-resources")));
		// Passing false closes the editor without saving or asking to save.
		ui(() -> page().closeEditor(editor, false));
		return new WeakReference<>(editor);
	}

	/** EclipseStartup listens to the window some seconds after the start: activate the editor and move the caret until the condition holds */
	private static boolean moveTheCaretUntil(IEditorPart editor, int offset, Supplier<Boolean> condition) throws InterruptedException {
		return waitFor(() -> {
			// Activating the view and then the editor on each poll sends part activation events
			// again.
			page().activate(view);
			page().activate(editor);
			StyledText text = (StyledText) editor.getAdapter(Control.class);
			// The caret toggles between offset and offset + 1, such as 40 and 41, so that every
			// poll really moves it. Setting the same offset twice would not move it.
			text.setCaretOffset(text.getCaretOffset() == offset ? offset + 1 : offset);
			return condition.get();
		});
	}

	/** The rows of the table of a tab, each row's cells joined with spaces, one row a line */
	private static String rows(int tab) {
		// The table is the first one inside the tab's control.
		Table table = find((Composite) folder.getItem(tab).getControl(), Table.class).get(0);
		return Arrays.stream(table.getItems())
				.map(item -> IntStream.range(0, table.getColumnCount()).mapToObj(item::getText).collect(Collectors.joining(" ")))
				.collect(Collectors.joining("\n"));
	}

	private static IMarker[] negativeMarkers(IFile file) {
		try {
			// Subtypes of the marker type are included, and DEPTH_ZERO keeps only markers on the
			// file itself.
			return file.findMarkers("veldedex.negative.marker", true, IResource.DEPTH_ZERO);
		} catch (CoreException e) {
			throw new IllegalStateException(e);
		}
	}
}
