package com.prirovio.tests.runner;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The IDE application returns EXIT_OK (0) when the workbench closes, and equinox.app copies that into
 * the system property eclipse.exitcode, which the launcher passes to System.exit(). This bundle is
 * stopped AFTER that (framework shutdown), so stop() can put the test status back.
 */
public class Activator implements BundleActivator {
    static volatile BundleContext context;

    @Override
    public void start(BundleContext ctx) {
        context = ctx;
    }

    @Override
    public void stop(BundleContext ctx) {
        Integer status = UiTestRunner.exitStatus;
        if (status != null) {
            System.setProperty("eclipse.exitcode", Integer.toString(status));
        }
        context = null;
    }
}
