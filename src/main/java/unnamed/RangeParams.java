/*
 * Holds a named numeric range (minimum and maximum bounds, a percent and a count) as an immutable
 * value with equality, hashing and a labelled string form.
 */
package unnamed;

import java.util.Arrays;

public final class RangeParams {
    public final int count;
    public final double maxBound;
    public final double minBound;
    public final String name;
    public final double percent;

    public RangeParams(String str, double d, double d2, double d3, int i) {
        this.name = str;
        this.minBound = d;
        this.maxBound = d2;
        this.percent = d3;
        this.count = i;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof RangeParams)) {
            return false;
        }
        RangeParams rangeParams = (RangeParams) obj;
        // The name is compared through ObjectUtil.equal, which covers a null name. Both bounds use
        // ==, so a NaN bound never matches, while percent uses Double.compare, which treats two
        // NaNs as equal and 0.0 and -0.0 as different.
        return ObjectUtil.equal(this.name, rangeParams.name) && this.maxBound == rangeParams.maxBound && this.minBound == rangeParams.minBound && this.count == rangeParams.count && Double.compare(this.percent, rangeParams.percent) == 0;
    }

    @Override
    public final int hashCode() {
        // Hashes name, maxBound, minBound, percent and count in that order; equal objects give the
        // same array.
        return Arrays.hashCode(new Object[]{this.name, Double.valueOf(this.maxBound), Double.valueOf(this.minBound), Double.valueOf(this.percent), Integer.valueOf(this.count)});
    }

    @Override
    public final String toString() {
        // The fields are added as value-then-label pairs in declaration order, with minBound
        // before maxBound.
        ObjectUtil.StringHelper helper = new ObjectUtil.StringHelper(this);
        helper.add(this.name, "name");
        helper.add(Double.valueOf(this.minBound), "minBound");
        helper.add(Double.valueOf(this.maxBound), "maxBound");
        helper.add(Double.valueOf(this.percent), "percent");
        helper.add(Integer.valueOf(this.count), "count");
        return helper.toString();
    }
}
