/*
 * Menu handler that attaches the current file content as a correction to the negative example most
 * recently stored. The tagging commands store that tag through
 * StorageService.storeNewCraftTagNegativeAdded. This command reads it back, asks the user to
 * confirm, and posts a Correction through the craft tag repository. If the server reports the tag
 * as not found, the stored entry is cleared, so the next run warns instead of failing again.
 */
package com.veldedex.ui.menu;

import com.veldedex.appli.service.EclipseService;
import com.veldedex.appli.service.LastCraftTagNegative;
import com.veldedex.appli.service.VeldedexInfraService;
import com.veldedex.appli.service.StorageService;
import com.veldedex.domain.entity.helpers.Correction;
import com.veldedex.domain.exception.AbstractVeldedexException;
import com.veldedex.infra.exception.ApiKeyException;
import com.veldedex.infra.exception.NotFoundException;
import com.veldedex.ui.VeldedexCommand;
import com.veldedex.ui.notification.VeldedexNotifier;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

public class SendCorrectionToPreviousNegativeTag extends VeldedexCommand implements IHandler {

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
		LastCraftTagNegative lastNegativeCraftTag = StorageService.getInstance().getLastCraftTagNegativeAdded();
		// Nothing is stored, for example because no negative example has been accepted yet or the
		// entry was cleared, so the command warns and stops.
		if (lastNegativeCraftTag == null) {
			VeldedexNotifier.notifyUserWarning("We could not find any previous negative example.");
		} else {
			boolean result = askUserConfirmationToSendCorrection(lastNegativeCraftTag);
			// Only a confirmed dialog sends anything; cancel ends the command without a message.
			if (result) {
				sendCraftTagCorrection(event, lastNegativeCraftTag);
			}
		}
		return null;
	}

	private void sendCraftTagCorrection(ExecutionEvent event, LastCraftTagNegative lastNegativeCraftTag) {
		String craftTagId = lastNegativeCraftTag.get_id();
		String spaceId = lastNegativeCraftTag.getSpaceId();
		// The correction carries the file content returned by EclipseService, not only the
		// selected lines.
		String contentFile = EclipseService.getCurrentFileContentLimitedToNLines(event);
		Correction correction = new Correction(craftTagId, spaceId, contentFile);

		try {
			VeldedexNotifier.resetServerErrorNotification();
			VeldedexInfraService.getCraftTagRepo().addCorrectionToCraftTag(correction);
			VeldedexNotifier.notifyUserSuccess("Correction added !");
		} catch (AbstractVeldedexException exception) {
			// NotFoundException means the stored tag is stale, so it is dropped. Other Veldedex
			// errors go to the generic error notifier and leave the stored tag in place.
			if (exception instanceof NotFoundException) {
				StorageService.getInstance().clearLastCraftTagNegativeAdded();
				VeldedexNotifier.notifyUserError("Correction not added... Negative tag not found.");
			} else {
				VeldedexNotifier.notifyVeldedexError(exception);
			}
		}
	}

	private boolean askUserConfirmationToSendCorrection(LastCraftTagNegative lastNegativeCraftTag) {
		// openConfirm returns true only for OK. The message names the practice, file and date of
		// the stored tag, so the user can see which tag will receive the correction.
		return MessageDialog.openConfirm(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
				"Send Correction to Last Negative Tag",
				"Do you want to add current changes as a new correction to the negative tag \"" + lastNegativeCraftTag.getPracticeName() + "\" for \"" + lastNegativeCraftTag.getFileName() + "\" created on " + lastNegativeCraftTag.getDate() + " ?");
	}


	@Override
	public void addHandlerListener(IHandlerListener handlerListener) {
	}

	@Override
	public void removeHandlerListener(IHandlerListener handlerListener) {
	}

	@Override
	public boolean isHandled() {
		return true;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

}
