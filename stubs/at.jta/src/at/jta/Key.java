// Stand-in for the JTA Windows registry library's Key: a registry key path.
package at.jta;

public class Key {
	final String path;

	Key(String path) {
		this.path = path;
	}
}
