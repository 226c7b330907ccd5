/*
 * Menu handler that tags the selected code as a positive or negative example of a practice that
 * already exists. It rejects an empty selection, then opens AddCraftTagDialogExistingPractice to
 * pick the space, practice and kind. It then builds a CraftTag and sends it, with the practice and
 * file, through the space repository. When the server accepts a negative example, that example is
 * stored through StorageService, which is where SendCorrectionToPreviousNegativeTag reads it
 * later.
 */
package com.veldedex.ui.menu;

import com.google.common.base.Strings;
import com.veldedex.appli.service.EclipseService;
import com.veldedex.appli.service.VeldedexInfraService;
import com.veldedex.appli.service.StorageService;
import com.veldedex.domain.entity.CraftTag;
import com.veldedex.domain.entity.CraftTagReference;
import com.veldedex.domain.entity.FileWorkshop;
import com.veldedex.domain.entity.Space;
import com.veldedex.domain.entity.helpers.Position;
import com.veldedex.infra.exception.ApiKeyException;
import com.veldedex.ui.VeldedexCommand;
import com.veldedex.ui.command.AddCraftTagDialogExistingPractice;
import com.veldedex.ui.dialog.TagPracticeDialogResult;
import com.veldedex.ui.notification.VeldedexNotifier;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.ui.PlatformUI;

public class TagSelectionAsExistingPracticeExample extends VeldedexCommand implements IHandler {

	@Override
	public void dispose() {
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		VeldedexNotifier.resetServerErrorNotification();
		if (!isVeldedexConfigured()) {
			VeldedexNotifier.notifyVeldedexError(new ApiKeyException());
			return null;
		}
		FileWorkshop selectionFromEditor = EclipseService.getCurrentFileWorkshopWithSelection(event);
		// The selection is read only to check that something is selected. A null workshop and null
		// or empty content both stop the command here.
		if (selectionFromEditor == null || Strings.isNullOrEmpty(selectionFromEditor.getContent())) {
			VeldedexNotifier.notifyUserError("You didn't select any lines of code, so we can't tag this as an example. Please first select one or multiple lines of code.");
			return null;
		}
		AddCraftTagDialogExistingPractice craftTagDialog = new AddCraftTagDialogExistingPractice(PlatformUI.getWorkbench().getDisplay().getActiveShell(), VeldedexInfraService.getSpaceRepo(), VeldedexInfraService.getCraftTagReferenceRepo());
		craftTagDialog.create();
		if (craftTagDialog.open() == IDialogConstants.OK_ID) {
			// File content and position are read again after the dialog closes, through
			// getCurrentFileWorkshopWithFileContentLimitedToNLines and
			// getCurrentPositionWithFileSizeLimitationsToNLines, rather than reusing the selection
			// read above.
			sendCraftTagToVeldedex(craftTagDialog.getSpace(),
					craftTagDialog.getCraftTagReference(), craftTagDialog.isPositive(), EclipseService.getCurrentFileWorkshopWithFileContentLimitedToNLines(event), 
					EclipseService.getCurrentPositionWithFileSizeLimitationsToNLines(event));
		}
		return null;
	}

	private void sendCraftTagToVeldedex(Space space, CraftTagReference craftTagReference, boolean positive,  FileWorkshop fileWorkshop, Position position) {
		VeldedexNotifier.resetServerErrorNotification();
		// The tag refers to the chosen practice and space only by their ids. It has no id of its
		// own until the server returns one.
		CraftTag tag = new CraftTag(craftTagReference.get_id(), positive, position, space.get_id());
		TagPracticeDialogResult tagPracticeDialogResult = new TagPracticeDialogResult(tag, craftTagReference, fileWorkshop);
		// A null or empty returned id counts as failure, so no success message is shown and
		// nothing is stored.
		String craftId = VeldedexInfraService.getSpaceRepo().addPracticeToSession(tagPracticeDialogResult);
		if (!Strings.isNullOrEmpty(craftId)) {
			VeldedexNotifier.notifyUserSuccess("Your example has been successfully sent to Veldedex");
			// Only negative examples are remembered. The returned id is written into the same
			// CraftTag object held by the result, so the stored entry carries the server's id,
			// which the correction command later sends back.
			if (!positive) {
				CraftTag newCraftTag = tagPracticeDialogResult.getCraftTag();
				newCraftTag.set_id(craftId);
				StorageService storageService = StorageService.getInstance();
				storageService.storeNewCraftTagNegativeAdded(newCraftTag, tagPracticeDialogResult.getCraftTagReference(), fileWorkshop);
			}
		}
	}

	@Override
	public void addHandlerListener(IHandlerListener handlerListener) {
	}

	@Override
	public void removeHandlerListener(IHandlerListener handlerListener) {
	}

	/**
	 * The handler is always handled and enabled, so the listener methods never have anything to
	 * report and stay empty.
	 */
	@Override
	public boolean isHandled() {
		return true;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

}
