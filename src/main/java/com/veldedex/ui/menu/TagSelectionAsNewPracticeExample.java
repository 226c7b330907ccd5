/*
 * Menu handler that tags the selected code as an example of a practice created at the same time.
 * It checks the configuration and the selection, then opens AddCraftTagDialogNewPractice. It
 * builds a new CraftTagReference from the name, description and categories entered there, plus a
 * CraftTag without a practice id. Both are sent with the file through the space repository. When
 * the server accepts a negative example, that example is stored for the later correction command.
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
import com.veldedex.infra.exception.ApiKeyException;
import com.veldedex.ui.VeldedexCommand;
import com.veldedex.ui.command.AddCraftTagDialogNewPractice;
import com.veldedex.ui.dialog.TagPracticeDialogResult;
import com.veldedex.ui.notification.VeldedexNotifier;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.ui.PlatformUI;

public class TagSelectionAsNewPracticeExample extends VeldedexCommand implements IHandler {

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
		// Uses the same empty-selection rule as the existing-practice command: a null workshop or
		// null or empty content shows an error and stops.
		if (selectionFromEditor == null || Strings.isNullOrEmpty(selectionFromEditor.getContent())) {
			VeldedexNotifier.notifyUserError("You didn't select any lines of code, so we can't tag this as an example. Please first select one or multiple lines of code.");
			return null;
		}
		AddCraftTagDialogNewPractice craftTagDialog = new AddCraftTagDialogNewPractice(PlatformUI.getWorkbench().getDisplay().getActiveShell(), 
				VeldedexInfraService.getSpaceRepo(), VeldedexInfraService.getCraftTagReferenceRepo());	
		craftTagDialog.create();
		if (craftTagDialog.open() == IDialogConstants.OK_ID) {
			// Unlike the existing-practice command, the tag gets no reference id here. The new
			// reference travels beside the tag in the result instead.
			CraftTagReference newCraftTagReference = new CraftTagReference(craftTagDialog.getCraftTagReferenceName(), craftTagDialog.getCraftTagReferenceDescription(), craftTagDialog.getCategories());
			// The position is read after the dialog closes through the limited-position method,
			// and the space id comes from the space chosen in the dialog.
			CraftTag craftTag = new CraftTag(craftTagDialog.isPositive(),
					EclipseService.getCurrentPositionWithFileSizeLimitationsToNLines(event), craftTagDialog.getSpace().get_id());
			sendCraftTagToVeldedex(craftTagDialog.getSpace(), craftTag, newCraftTagReference, EclipseService.getCurrentFileWorkshopWithFileContentLimitedToNLines(event));
		}
		return null;
	}

	private void sendCraftTagToVeldedex(Space space, CraftTag craft, CraftTagReference newCraftTagReference, FileWorkshop fileWorkshop) {
		TagPracticeDialogResult  tagPracticeDialogResult= new TagPracticeDialogResult(craft, newCraftTagReference, fileWorkshop);
		VeldedexNotifier.resetServerErrorNotification();
		String craftId = VeldedexInfraService.getSpaceRepo().addPracticeToSession(tagPracticeDialogResult);
		// A null or empty returned id means the send did not succeed, so no message and no storage
		// follow.
		if (!Strings.isNullOrEmpty(craftId)) {
			VeldedexNotifier.notifyUserSuccess("Your example has been successfully sent to Veldedex");
			// The kind is read back from the tag itself rather than passed in separately. For a
			// negative tag, the server id is written into that same object before it is stored, so
			// SendCorrectionToPreviousNegativeTag later sends the id the server knows.
			if (!craft.getIsPositive()) {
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
	 * The handler is always handled and enabled, so no listener ever needs notifying and the
	 * listener methods stay empty.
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
