/*
 * Copies an hc3 schema's name list and its boxed minimum and maximum lists into plain arrays. It
 * adds a zeroed counts array and sets index to 0.
 */
package unnamed;

import java.util.ArrayList;

public final class ParameterTable {
    public final String[] names;
    public int index;
    public final double[] minValues;
    public final double[] maxValues;
    public final int[] counts;

    public ParameterTable(hc3 schema) {
        // The size of list b sets the length of both the names array and counts.
        int size = schema.b.size();
        String[] nameArray = new String[size];
        this.names = (String[]) schema.a.toArray(nameArray);

        ArrayList mins = schema.b;
        int minSize = mins.size();
        double[] minArray = new double[minSize];
        // Each element is unboxed from Double. A null element throws NullPointerException, and a
        // non-Double element throws ClassCastException.
        for(int i = 0; i < minSize; i++) minArray[i] = (Double) mins.get(i);
        this.minValues = minArray;

        ArrayList maxes = schema.c;
        int maxSize = maxes.size();
        double[] maxArray = new double[maxSize];
        for(int i = 0; i < maxSize; i++) maxArray[i] = (Double) maxes.get(i);
        this.maxValues = maxArray;

        this.counts = new int[size];
        this.index = 0;
    }
}
