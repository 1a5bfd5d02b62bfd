// Stand-in for the JTA Windows registry library's Regor (JNI on Windows): keeps keys in memory, so
// openKey and delKey work the same way on any system.
package at.jta;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Regor {
	public static final Key HKEY_CURRENT_USER = new Key("HKEY_CURRENT_USER");
	/** The keys that exist, as full paths. */
	public static final Set<String> KEYS = ConcurrentHashMap.newKeySet();

	public Regor() throws RegistryErrorException {
	}

	/** The key, or null when neither it nor a key under it exists. */
	public Key openKey(Key root, String path, int access) throws RegistryErrorException {
		String full = root.path + "\\" + path;
		return KEYS.stream().anyMatch(k -> k.equals(full) || k.startsWith(full + "\\")) ? new Key(full) : null;
	}

	/** Deletes the sub key name of key with everything under it. */
	public void delKey(Key key, String name) throws RegistryErrorException {
		if (key == null) {
			throw new RegistryErrorException("no such key");
		}
		String full = key.path + "\\" + name;
		if (!KEYS.removeIf(k -> k.equals(full) || k.startsWith(full + "\\"))) {
			throw new RegistryErrorException("no such key: " + full);
		}
	}
}
