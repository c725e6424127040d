package unnamed;

/** Argument checks of the billing calls: a failed check throws. */
public final class BillingChecks {
    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
