package com.veldedex.ui.notification;

import com.veldedex.domain.exception.AbstractVeldedexException;

import org.eclipse.jface.notifications.NotificationPopup;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Shows the plug-in's messages to the user in the workbench, on the UI thread
 */
public class VeldedexNotifier {

	/**
	 * Guarded by the class lock through the synchronized methods.
	 */
	private static boolean serverErrorNotified = false;

	public static void notifyUserError(String message) {
		notifyUser("Veldedex error", message);
	}

	public static void notifyUserWarning(String message) {
		notifyUser("Veldedex warning", message);
	}

	public static void notifyUserSuccess(String message) {
		notifyUser("Veldedex", message);
	}

	/**
	 * Show the error once, until resetServerErrorNotification is called. The popup shows the first line of the
	 * message, the log the whole exception
	 */
	public static synchronized void notifyVeldedexError(AbstractVeldedexException exception) {
		// Logged every time, even when the popup is skipped.
		exception.printStackTrace();
		if (serverErrorNotified) {
			return;
		}
		serverErrorNotified = true;
		// Only the first line reaches the popup, which drops any appended stack trace; an empty
		// message gives an empty popup text.
		notifyUserError(exception.getMessage().lines().findFirst().orElse(""));
	}

	public static synchronized void resetServerErrorNotification() {
		serverErrorNotified = false;
	}

	private static void notifyUser(String title, String message) {
		Display display = PlatformUI.getWorkbench().getDisplay();
		// asyncExec lets callers on job threads return without waiting for the UI thread.
		display.asyncExec(() -> NotificationPopup.forDisplay(display).title(title, true).text(message).open());
	}
}
