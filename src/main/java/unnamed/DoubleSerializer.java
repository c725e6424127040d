/*
 * Converts Double values to and from text under the descriptor name "kotlin.Double". b parses the
 * reader's next string with Double.parseDouble and rejects text that fails to parse or that gives
 * a non-finite value. c writes String.valueOf(value) and then rejects non-finite values.
 */
package unnamed;

public final class DoubleSerializer implements e41 {
    public static final DoubleSerializer INSTANCE = new DoubleSerializer();
    public static final ow1 DESCRIPTOR;
    static {
        DESCRIPTOR = new ow1("kotlin.Double", mw1.b.a);
    }
    @Override
    public final p92 a() {
        return DESCRIPTOR;
    }
    @Override
    public final Object b(rj2 decoder) {
        yj2 reader = decoder.c;
        String text = reader.i();
        double value;
        try {
            value = Double.parseDouble(text);
        } catch (IllegalArgumentException e) {
            yj2.k(reader, "Failed to parse type 'double' for input '" + text + "'", 0, 6);
            throw null;
        }
        // The negated comparison is true for NaN as well as both infinities, because any
        // comparison with NaN is false.
        if (!(Math.abs(value) <= Double.MAX_VALUE)) {
            ValueHelpers.throwNonFiniteFloat(reader, value);
            throw null;
        }
        return value;
    }
    @Override
    public final void c(sj2 encoder, Object obj) {
        double value = ((Number)obj).doubleValue();
        d31 sink = (d31) encoder.a_4.b;
        // When encoder.e is set, the text goes through encoder.k. Otherwise it is written straight
        // to the sink.
        if (encoder.e) {
           encoder.k(String.valueOf(value));
        } else {
            sink.c(String.valueOf(value));
        }
        // The check runs after writing, so the exception message built from sink.toString()
        // includes the output written so far.
        if (!(Math.abs(value) <= Double.MAX_VALUE)) {
            throw ValueHelpers.createNonFiniteException(Double.valueOf(value), sink.toString());
        }
    }
}
