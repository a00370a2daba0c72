package IdlStubs;

import java.util.Iterator;

/**
 * Stand-in for the server maker's IStringEnumeration.
 */
public class IStringEnumeration {
	private final Iterator<String> names;

	IStringEnumeration(Iterator<String> names) {
		this.names = names;
	}

	public boolean IhasMoreElements() {
		return names.hasNext();
	}

	public String InextElement() {
		return names.next();
	}
}
