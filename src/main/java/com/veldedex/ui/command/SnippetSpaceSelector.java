/*
 * Shows a single-choice list of every space in the given repository and returns the one the user
 * picks, or null if the dialog is not confirmed.
 */
package com.veldedex.ui.command;

import com.veldedex.domain.entity.Space;
import com.veldedex.domain.repository.ISpaceRepo;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class SnippetSpaceSelector {
	
	public static Space askUserForSpace(ISpaceRepo spaceRepo) {
		// A plain LabelProvider labels each Space with its toString().
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), new LabelProvider());
		dialog.setElements(spaceRepo.getAllSpaces().toArray());
		dialog.setTitle("Select one your Veldedex spaces");
		dialog.setAllowDuplicates(false);
		dialog.setMultipleSelection(false);
		// Cancelling or closing the dialog gives null, which the caller must check.
		if (dialog.open() == Window.OK) {
			return (Space) dialog.getFirstResult();
		} else {
			return null;
		}
	}

}
