/*
 * Menu handler that sends the current editor selection as a snippet to a space the user chooses.
 * It stops with an API key error when Veldedex is not configured. Otherwise it asks for a space,
 * reads the file and selection through EclipseService, and posts them through the space
 * repository. Each outcome is reported through VeldedexNotifier.
 */
package com.veldedex.ui.menu;

import com.veldedex.appli.service.EclipseService;
import com.veldedex.appli.service.VeldedexInfraService;
import com.veldedex.domain.entity.FileWorkshop;
import com.veldedex.domain.entity.Space;
import com.veldedex.infra.exception.ApiKeyException;
import com.veldedex.infra.exception.NotFoundException;
import com.veldedex.infra.exception.UnexpectedException;
import com.veldedex.ui.VeldedexCommand;
import com.veldedex.ui.command.SnippetSpaceSelector;
import com.veldedex.ui.notification.VeldedexNotifier;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;

public class AddSelectionAsSnippet extends VeldedexCommand implements IHandler {

	@Override
	public void dispose() {
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Reset at the start of each run, before any request is made, as all the commands here do.
		VeldedexNotifier.resetServerErrorNotification();
		if (!isVeldedexConfigured()) {
			VeldedexNotifier.notifyVeldedexError(new ApiKeyException());
			return null;
		}
		Space space = SnippetSpaceSelector.askUserForSpace(VeldedexInfraService.getSpaceRepo());
		if (space != null) {
			FileWorkshop fileWorkshop =  EclipseService.getCurrentFileWorkshopWithSelection(event);
			// A null workshop means the file or selection could not be read, so nothing is sent.
			if (fileWorkshop == null) {
				VeldedexNotifier.notifyVeldedexError(new UnexpectedException("Error when retrieving the content of the file"));
			} else {
				sendSnippetToSpace(space, fileWorkshop);
			}
		} else if (VeldedexInfraService.getSpaceRepo().getAllSpaces().isEmpty()) { // not when the user cancelled the choice
			VeldedexNotifier.notifyVeldedexError(new NotFoundException("No space could be found. You may not be part of any space in your current organization."));
		}
		return null;
	}

	private void sendSnippetToSpace(Space space, FileWorkshop fileWorkshop) {
		VeldedexNotifier.resetServerErrorNotification();
		// The repository reports the outcome as a boolean. On false this method shows nothing.
		if (VeldedexInfraService.getSpaceRepo().addSnippetToSession(fileWorkshop, space)){
			VeldedexNotifier.notifyUserSuccess("Snippet added to space " + space.getName() + " !");
		}
	}

	@Override
	public void addHandlerListener(IHandlerListener handlerListener) {
	}

	@Override
	public void removeHandlerListener(IHandlerListener handlerListener) {
	}

	/**
	 * The handler is always handled and enabled, so there is no state change to announce and the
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
