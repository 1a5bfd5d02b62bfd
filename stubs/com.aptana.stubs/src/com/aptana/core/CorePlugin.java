// Stand-in for Aptana Studio 3's core plug-in: the activator of the com.aptana.stubs bundle.
package com.aptana.core;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class CorePlugin extends Plugin {
	private static CorePlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static CorePlugin getDefault() {
		return plugin;
	}
}
