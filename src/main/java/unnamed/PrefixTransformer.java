/*
 * Holds a fixed prefix and builds both the transformed string and the label through
 * StringUtils.concat. The label builder starts with the class tag.
 */
package unnamed;

public final class PrefixTransformer extends StringTransformer {

    public final String prefix;

    public PrefixTransformer(String prefix) {
        super(0);
        this.prefix = prefix;
    }

    @Override
    public final String transform(String str) {
        return StringUtils.concat(this.prefix, str, new StringBuilder());
    }

    @Override
    public final String toString() {
        return StringUtils.concat(this.prefix, "')]", new StringBuilder("[PrefixTransformer('"));
    }
}
