/*
 * Holds a privacy context and a product-id origin as an immutable value, with value-based
 * equality, hashing and a readable string. The origin is always EVENT_OVERRIDE, so instances
 * differ only by their privacy context.
 */
package unnamed;

public final class ComplianceData extends ComplianceInfo {
    public final PrivacyContextData privacyContext;
    public final ComplianceInfo.ProductIdOrigin productIdOrigin;

    public ComplianceData(PrivacyContextData privacyContextData) {
        this.privacyContext = privacyContextData;
        this.productIdOrigin = ComplianceInfo.ProductIdOrigin.EVENT_OVERRIDE;
    }

    @Override
    public final PrivacyContext privacyContext() {
        return this.privacyContext;
    }

    @Override
    public final ComplianceInfo.ProductIdOrigin productIdOrigin() {
        return this.productIdOrigin;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Any ComplianceInfo is accepted, not only this class, and it is compared through its
        // accessors, so another implementation holding equal values counts as equal.
        if (obj instanceof ComplianceInfo) {
            ComplianceInfo other = (ComplianceInfo) obj;
            PrivacyContextData context = this.privacyContext;
            if (context == null ? other.privacyContext() == null : context.equals(other.privacyContext())) {
                ComplianceInfo.ProductIdOrigin origin = this.productIdOrigin;
                if (origin == null ? other.productIdOrigin() == null : origin.equals(other.productIdOrigin())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int originHash = 0;
        PrivacyContextData context = this.privacyContext;
        int hashCode = context == null ? 0 : context.hashCode();
        // Each part is xored into a running value that is multiplied by 1000003, and the int
        // arithmetic wraps. With a null context this is (0 ^ 1000003) * 1000003, which is then
        // xored with the origin's hash.
        int h = (hashCode ^ 1000003) * 1000003;
        ComplianceInfo.ProductIdOrigin origin = this.productIdOrigin;
        if (origin != null) {
            originHash = origin.hashCode();
        }
        return h ^ originHash;
    }

    @Override
    public final String toString() {
        return "ComplianceData{privacyContext=" + this.privacyContext + ", productIdOrigin=" + this.productIdOrigin + "}";
    }
}
