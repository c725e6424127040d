/*
 * Effect lifecycle contract. isClosed negates isOpen, isMandatory compares getPolicy with
 * kc0.MANDATORY, and handleEvent returns false by default.
 */
package unnamed;

public interface ManagedEffect extends AutoCloseable {
	void prepare();
	boolean isOpen();
	String name();
	kc0 getPolicy();
	default boolean handleEvent(
			int type, float a, float feedback, boolean active
	) {
		return false;
	}
	void release();

	default boolean isClosed() {
		return !isOpen();
	}
	default boolean isMandatory() {
		return getPolicy() == kc0.MANDATORY;
	}
}
