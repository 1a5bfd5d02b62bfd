// Stand-in for Aptana Studio 3's EclipseUtil.
package com.aptana.core.util;

import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;

public class EclipseUtil {
	public static IScopeContext instanceScope() {
		return InstanceScope.INSTANCE;
	}
}
