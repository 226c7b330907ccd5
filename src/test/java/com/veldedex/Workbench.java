package com.veldedex;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Test helper: runs code on the UI thread, waits for the background jobs, opens files in the text editor
 */
public class Workbench {

	/**
	 * syncExec blocks until the supplier has run on the UI thread, and the AtomicReference carries
	 * its result back. Called on the UI thread, it runs at once.
	 */
	public static <T> T ui(Supplier<T> supplier) {
		AtomicReference<T> result = new AtomicReference<>();
		Display.getDefault().syncExec(() -> result.set(supplier.get()));
		return result.get();
	}

	public static void ui(Runnable runnable) {
		Display.getDefault().syncExec(runnable);
	}

	public static IWorkbenchPage page() {
		// Needs at least one open workbench window; uses the active page of the first one.
		return ui(() -> PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage());
	}

	/** Waits up to 30 s until the condition, read on the UI thread, holds */
	public static boolean waitFor(Supplier<Boolean> condition) throws InterruptedException {
		// 300 tries with a 100 ms pause between them, about 30 s, plus the time each check takes.
		for (int i = 0; i < 300; i++) {
			if (ui(condition)) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	/**
	 * Creates the project on first use. A file with the same name gets its content overwritten, so
	 * tests can call this repeatedly.
	 */
	public static IFile file(String name, String content) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("veldedex-tests");
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		IFile file = project.getFile(name);
		ByteArrayInputStream source = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
		if (file.exists()) {
			file.setContents(source, true, false, null);
		} else {
			file.create(source, true, null);
		}
		return file;
	}

	public static IEditorPart openEditor(IFile file) {
		return ui(() -> {
			try {
				// Names the plain text editor so that the file's extension cannot pick a different
				// editor.
				IEditorPart editor = IDE.openEditor(page(), file, "org.eclipse.ui.DefaultTextEditor");
				page().activate(editor);
				return editor;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** Once a dialog of the type is open, runs the action on its shell (on the UI thread, inside the dialog's event loop) */
	public static void whenDialogOpens(Class<?> dialogType, Consumer<Shell> action) {
		// Re-arms a 200 ms timer until a visible shell whose data is of the type appears; JFace
		// windows store themselves as their shell's data.
		ui(() -> Display.getDefault().timerExec(200, () -> {
			for (Shell shell : Display.getDefault().getShells()) {
				if (dialogType.isInstance(shell.getData()) && shell.isVisible()) {
					action.accept(shell);
					return;
				}
			}
			whenDialogOpens(dialogType, action);
		}));
	}

	/** Presses the button, as a click does */
	public static void press(Composite parent, String label) {
		for (Button button : find(parent, Button.class)) {
			if (button.getText().equals(label)) {
				// Only the selection listeners fire; focus and selection state stay as they were,
				// unlike with a real click.
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new IllegalStateException("No button " + label);
	}

	/** The controls of a type under a composite, in creation order */
	public static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(find((Composite) child, type));
			}
		}
		return found;
	}
}
