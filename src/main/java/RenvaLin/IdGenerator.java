package RenvaLin;

import java.util.UUID;

/** Makes identifiers that are unique across messages, such as content IDs of certificate exchanges. */
public class IdGenerator {
	/** A new random identifier: 32 lower-case hex digits. */
	public static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
