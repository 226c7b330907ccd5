/*
 * Drives the plug-in's editor commands through the running workbench. Each test opens a file in an
 * editor, sets the selection on the UI thread, and registers a whenDialogOpens handler that fills
 * in and answers the dialog the command will open. It then runs the command by id through execute
 * and reads the result back from VeldedexInfraService's repository or from StorageService. The
 * handler is always registered before execute, so the dialog is answered as soon as it appears.
 */
package com.veldedex.ui;

import static com.veldedex.Workbench.file;
import static com.veldedex.Workbench.find;
import static com.veldedex.Workbench.openEditor;
import static com.veldedex.Workbench.press;
import static com.veldedex.Workbench.ui;
import static com.veldedex.Workbench.waitFor;
import static com.veldedex.Workbench.whenDialogOpens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veldedex.appli.service.LastCraftTagNegative;
import com.veldedex.appli.service.StorageService;
import com.veldedex.appli.service.VeldedexInfraService;
import com.veldedex.domain.entity.CraftTag;
import com.veldedex.domain.entity.CraftTagReference;
import com.veldedex.domain.entity.FileWorkshop;
import com.veldedex.ui.command.AddCraftTagDialogExistingPractice;
import com.veldedex.ui.command.AddCraftTagDialogNewPractice;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.Test;

/**
 * The editor commands, run from the workbench as the context menu runs them, with their dialogs answered
 */
public class CommandsTest {

	@Test
	public void theEditorContextMenuHasAVeldedexSubmenuWithTheFiveCommands() throws Exception {
		IEditorPart editor = openEditor(file("Menu.java", "class Menu {}"));

		String commands = ui(() -> {
			// Firing SWT.Show makes the menu's show listeners fill in its contributed items, as
			// opening the menu would. The Veldedex submenu is shown the same way before its items
			// are read. orElseThrow fails the test when no item is labelled Veldedex.
			Menu menu = ((StyledText) editor.getAdapter(Control.class)).getMenu();
			menu.notifyListeners(SWT.Show, new Event());
			Menu veldedex = Arrays.stream(menu.getItems()).filter(item -> item.getText().equals("Veldedex")).findFirst().orElseThrow().getMenu();
			veldedex.notifyListeners(SWT.Show, new Event());
			return Arrays.stream(veldedex.getItems()).map(MenuItem::getText).collect(Collectors.joining(", "));
		});

		// Both the labels and their order in the submenu are checked.
		assertEquals("Add selection as snippet, Add file as snippet, Tag selection as an existing practice example, "
				+ "Tag selection as a new practice example, Send correction to the last negative tag", commands);
	}

	@Test
	public void tagsTheSelectionAsANegativeExampleOfANewPracticeThenSendsACorrection() throws Exception {
		IEditorPart editor = openEditor(file("Tagged.java", "class Tagged {\n  String s = null;\n}"));
		// Offset 15 is just past the first newline, and 17 characters reach into the second line
		// but stop before its semicolon. The assertion below still expects the whole line with its
		// newline, so the example is taken by lines, not by characters.
		ui(() -> ((ITextEditor) editor).selectAndReveal(15, 17));

		whenDialogOpens(AddCraftTagDialogNewPractice.class, shell -> {
			Combo spaces = find(shell, Combo.class).get(0);
			// Calling select on an SWT widget sends no selection event, so the event is fired by
			// hand for the dialog's listeners to react. The same is done for the practice combo in
			// the next test.
			spaces.select(0);
			spaces.notifyListeners(SWT.Selection, new Event());
			// The first editable Text is taken as the practice name, since the dialog's other Text
			// widgets are read-only.
			Text name = find(shell, Text.class).stream().filter(Text::getEditable).findFirst().orElseThrow();
			name.setText("Initialize fields");
			// setText sends no key events, so KeyUp is fired for listeners that react to typing.
			name.notifyListeners(SWT.KeyUp, new Event());
			press(shell, "Negative example");
			press(shell, "Send example to Veldedex");
		});
		execute("com.veldedex.tagSelectionAsNewPracticeExample");

		// The practice is looked up by name in space-backend, so the first entry of the space
		// combo is expected to be that space.
		CraftTagReference practice = VeldedexInfraService.getCraftTagReferenceRepo().getAllCraftTagReferencesInSpace("space-backend").stream()
				.filter(candidate -> candidate.getName().equals("Initialize fields")).findFirst().orElseThrow();
		CraftTagReference details = VeldedexInfraService.getCraftTagReferenceRepo().getCraftTagReferenceDetails(practice.get_id(), "space-backend");
		// The new practice has only this example, so it is the first negative one.
		assertEquals("  String s = null;\n", details.getExamples().getNegative().get(0).getExampleContent());
		// The correction command below reads this stored tag, so it has to hold the practice and
		// file just tagged.
		LastCraftTagNegative last = StorageService.getInstance().getLastCraftTagNegativeAdded();
		assertEquals("Initialize fields", last.getPracticeName());
		assertEquals("Tagged.java", last.getFileName());

		whenDialogOpens(MessageDialog.class, shell -> press(shell, "OK"));
		execute("com.veldedex.sendCorrectionToPreviousNegativeTag");
		// Every open shell is searched for the confirmation label, and waitFor keeps polling,
		// because the label need not be shown yet when execute returns.
		assertTrue(waitFor(() -> Arrays.stream(Display.getDefault().getShells())
				.anyMatch(shell -> find(shell, Label.class).stream().anyMatch(label -> label.getText().equals("Correction added !")))));
	}

	@Test
	public void tagsTheSelectionAsAPositiveExampleOfAPracticeOfTheSpaceChosenLast() throws Exception {
		IEditorPart editor = openEditor(file("Constant.java", "class Constant {\n  final int n = 1;\n}"));
		// As above, offset 17 starts the second line and 17 characters stop before its semicolon.
		ui(() -> ((ITextEditor) editor).selectAndReveal(17, 17));

		AtomicBoolean sendableWithThePracticeOfTheFirstSpace = new AtomicBoolean();
		whenDialogOpens(AddCraftTagDialogExistingPractice.class, shell -> {
			Combo spaces = find(shell, Combo.class).get(0);
			Combo practices = find(shell, Combo.class).get(1);
			// Pass 0 picks space 0 and its first practice. Pass 1 switches to space 1 and records
			// whether Send is still enabled with the practice left from space 0, then picks space
			// 1's first practice. That is the one the example is sent to.
			for (int space = 0; space < 2; space++) {
				spaces.select(space);
				spaces.notifyListeners(SWT.Selection, new Event());
				if (space == 1) {
					sendableWithThePracticeOfTheFirstSpace.set(find(shell, Button.class).stream()
							.anyMatch(button -> button.getText().equals("Send example to Veldedex") && button.isEnabled()));
				}
				practices.select(0);
				practices.notifyListeners(SWT.Selection, new Event());
			}
			press(shell, "Send example to Veldedex");
		});
		execute("com.veldedex.tagSelectionAsExistingPracticeExample");

		assertFalse(sendableWithThePracticeOfTheFirstSpace.get());
		CraftTagReference details = VeldedexInfraService.getCraftTagReferenceRepo().getCraftTagReferenceDetails("practice-const", "space-frontend");
		// Index 1: one positive example is expected to be there already, so the new one comes
		// second.
		assertEquals("  final int n = 1;\n", details.getExamples().getPositive().get(1).getExampleContent());
	}

	@Test
	public void aCorrectionToANegativeTagThatTheServerDoesNotKnowForgetsTheTag() throws Exception {
		openEditor(file("Corrected.java", "class Corrected {}"));
		// The stored tag's id, unknown-tag, is one the server has no record of, so the correction
		// is refused.
		StorageService.getInstance().storeNewCraftTagNegativeAdded(new CraftTag("unknown-tag", "space-backend"),
				new CraftTagReference("Initialize fields"), new FileWorkshop("Corrected.java"));

		whenDialogOpens(MessageDialog.class, shell -> press(shell, "OK"));
		execute("com.veldedex.sendCorrectionToPreviousNegativeTag");

		// After the refusal, the command drops the stored tag instead of keeping it for a later
		// correction.
		assertNull(StorageService.getInstance().getLastCraftTagNegativeAdded());
	}

	/**
	 * Runs a command by id through the workbench's handler service on the UI thread, as a menu
	 * click would. The null trigger event means no SWT event is passed. Checked exceptions cannot
	 * leave the lambda, so they are wrapped in IllegalStateException and fail the test.
	 */
	private static void execute(String commandId) {
		ui(() -> {
			try {
				PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(commandId, null);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}
}
