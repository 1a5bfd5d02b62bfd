package com.prirovio.tests.runner;

import org.eclipse.ui.IStartup;

/** Hook: the workbench calls this (in a background job) once it is up. Does nothing without -Dprirovio.tests. */
public class TestRunnerStartup implements IStartup {
    @Override
    public void earlyStartup() {
        String spec = System.getProperty("prirovio.tests");
        if (spec == null || spec.isBlank()) {
            return;
        }
        Thread t = new Thread(() -> new UiTestRunner(spec).runAndExit(), "test-runner");
        t.setDaemon(true);
        t.start();
    }
}
