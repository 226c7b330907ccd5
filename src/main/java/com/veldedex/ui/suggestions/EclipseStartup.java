/*
 * At workbench startup, schedules a background job that hooks the shared SuggestionsManager onto
 * the workbench windows, so that editors in those windows get suggestion listeners.
 */
package com.veldedex.ui.suggestions;

import java.util.Arrays;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;

public class EclipseStartup implements IStartup {

    @Override
    public void earlyStartup() {
        Job job = new Job("Start Window listener") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                Arrays.asList(PlatformUI.getWorkbench()
                        .getWorkbenchWindows())
                        .stream()
                        .forEach(w -> SuggestionsManager.getInstance()
                                .addWindowListener(w));
                return Status.OK_STATUS;
            }
        };
        // The delay is in milliseconds, so the listener only sees the windows that are open about
        // 8 seconds after early startup.
        job.schedule(8000);

    }

}
