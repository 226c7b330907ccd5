package com.veldedex;

import com.veldedex.appli.service.EclipseServiceTest;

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
		Result result = junit.run(EclipseServiceTest.class);
		System.out.println((result.getRunCount() - result.getFailureCount()) + " passed, "
				+ result.getFailureCount() + " failed");
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
