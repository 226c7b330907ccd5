package com.veldedex;

import com.veldedex.appli.service.EclipseServiceTest;
import com.veldedex.appli.service.UrlServiceTest;
import com.veldedex.appli.service.api.ApiServiceTest;
import com.veldedex.infra.repository.RepositoriesTest;
import com.veldedex.infra.settings.VeldedexPrefPageTest;
import com.veldedex.ui.CommandsTest;
import com.veldedex.ui.tabview.VeldedexViewTest;

import org.eclipse.ui.IStartup;
import org.junit.runner.Description;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;

/**
 * Runs the tests inside the started workbench, where the test fragment contributes it as a startup,
 * prints "N passed, N failed" and ends the workbench's JVM with the outcome.
 */
public class VeldedexTestRunner implements IStartup {

	@Override
	public void earlyStartup() {
		// the workbench runs the startups one after another: let the plug-in's own startup run beside the tests
		new Thread(this::runTests, "Veldedex tests").start();
	}

	/**
	 * Runs off the UI thread, so tests can wait for UI work with syncExec without deadlocking.
	 */
	private void runTests() {
		JUnitCore junit = new JUnitCore();
		junit.addListener(new RunListener() {
			@Override
			public void testFinished(Description description) {
				System.out.println("ran " + description.getDisplayName());
			}

			@Override
			public void testFailure(Failure failure) {
				System.out.println("FAILED " + failure.getTestHeader() + "\n" + failure.getTrace());
			}
		});
		// Runs in the order listed, starting with RepositoriesTest.
		Result result = junit.run(RepositoriesTest.class, ApiServiceTest.class, UrlServiceTest.class, VeldedexPrefPageTest.class,
				EclipseServiceTest.class, VeldedexViewTest.class, CommandsTest.class);
		System.out.println((result.getRunCount() - result.getFailureCount()) + " passed, "
				+ result.getFailureCount() + " failed");
		// Exit code 0 only when every test passed. This also ends the workbench, so nothing after
		// this line runs.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
