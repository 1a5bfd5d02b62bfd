/*
 * Checks inside the running Eclipse platform that each listed OSGi bundle is installed and at
 * least resolved, and that two of them have also started.
 */
package com.prirovio.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.osgi.framework.Bundle;

public class BundlesTest {

	@Test
	public void projectBundlesAreResolvedAndTheAndroidPluginStarted() {
		for (String id : new String[] { "com.prirovio.ui", "com.prirovio.templates.ui", "com.prirovio.tools.android",
				"com.prirovio.starters", "com.prirovio.refactor.core", "com.aptana.stubs", "at.jta",
				"org.eclipse.ui.workbench.compat" }) {
			Bundle b = Platform.getBundle(id);
			assertNotNull(id, b);
			// Bundle states are single bits, so masking with RESOLVED, ACTIVE and STARTING accepts
			// any of the three, while INSTALLED or UNINSTALLED give zero.
			assertTrue(id + " state " + b.getState(), (b.getState() & (Bundle.RESOLVED | Bundle.ACTIVE | Bundle.STARTING)) != 0);
		}
		assertEquals(Bundle.ACTIVE, Platform.getBundle("com.prirovio.tools.android").getState());
		assertEquals(Bundle.ACTIVE, Platform.getBundle("com.prirovio.ui").getState());
	}
}
