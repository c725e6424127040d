/*
 * Combines a byte-keyed cg3 supplier with static helpers for JSON errors, argument checks, color
 * math, theme color lookup and an index search in a hash-ordered map. Each instance's zza returns
 * a zzaio value chosen by kind, and four shared instances exist for kinds 7 to 10. The JSON
 * helpers build z01 or t01 exceptions whose messages carry input shortened by truncateForError.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import com.google.android.gms.internal.measurement.zzaio;

import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;

public class ValueHelpers implements cg3 {
    public final byte kind;

    public ValueHelpers(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object zza() {
        // Kind 7 and every kind other than 8 or 9 return an int cast of a zzaio value. Kinds 8 and
        // 9 return their zzaio value unconverted.
        switch (kind) {
            case 7:
                List list7 = qm3.a;
                return (int) zzaio.zzax();
            case 8:
                List list8 = qm3.a;
                return zzaio.zzQ();
            case 9:
                List list9 = qm3.a;
                return zzaio.zzG();
            default:
                List listDefault = qm3.a;
                return (int) zzaio.zzaq();
        }
    }

    public static final z01 createNonFiniteException(Number number, String string) {
       // Passing off -1 means output under 200 characters appears in full. Longer output appears
       // as '.....' followed by its last 60 characters.
       return new z01("Unexpected special floating-point value " + number + ". By default, non-finite floating point values are prohibited because they do not conform JSON specification. It is possible to deserialize them using 'JsonBuilder.allowSpecialFloatingPointValues = true'\nCurrent output: " + ((Object)ValueHelpers.truncateForError(string, -1)));
    }
    public static final z01 createMapKeyException(p92 descriptor) {
        return new z01("Value of type '" + descriptor.a() + "' can't be used in JSON as a key in the map. It should have either primitive or enum kind, but its kind is '" + descriptor.e() + "'.\nUse 'allowStructuredMapKeys = true' in 'Json {}' builder to convert such maps to [key1, value1, key2, value2,...] arrays.");
    }
    public static final t01 createJsonTokenException(String string, CharSequence charSequence, int off) {
        StringBuilder stringBuilder = new StringBuilder(string).append("\nJSON input: ");
        final CharSequence source = ValueHelpers.truncateForError(charSequence, off);
        stringBuilder.append(source);
        String errorMessage = stringBuilder.toString();
        // The offset prefix is added only when off is 0 or more. For example, off 5 puts
        // "Unexpected JSON token at offset 5: " before the message.
        if (off >= 0) {
            StringBuilder head = new StringBuilder("Unexpected JSON token at offset ");
            head.append(off).append(": ");
            head.append(errorMessage);
            errorMessage = head.toString();
        }
        return new t01(errorMessage);
    }

    /**
     * When condition is false, text is passed to h1.b. Otherwise the method returns at once.
     */
    public static void checkCondition(String text, boolean condition) {
        boolean result = (boolean)condition;
        if (result) {
            return;
        }
        h1.b(text);
    }
    public static void checkNotNull(Object value, String message) {
        if (value != null) return;
        h1.d(message);
    }
    public static void checkRadix(int radix) {
        // Accepts 2 to 36 inclusive. For example, 1 or 37 throws IllegalArgumentException with the
        // radix and the range in its message.
        if (2 > radix || radix >= 37) {
            ox0 validRange = new ox0(2, 36, 1);
            throw new IllegalArgumentException(vh.e(radix, "radix ", " was not in valid range ").append(validRange)
                    .toString());
        }
    }
    public static int applyAlpha(int color, int alpha) {
        // The new alpha is the color's own alpha scaled by alpha/255 in integer math. For example,
        // color alpha 200 with alpha 128 gives 25600/255 = 100.
        return nt.e(color, Color.alpha(color) * alpha / 255);
    }
    public static final boolean charEquals(char left, char right, boolean ignoreCase) {
        boolean result = false;
        if (left == right) {
            result = true;
        } else if (ignoreCase) {
            char leftUpper = Character.toUpperCase(left);
            char rightUpper = Character.toUpperCase(right);
            // Used only when ignoreCase is set. The characters match if their uppercase forms are
            // equal, or if the lowercase forms of those uppercase forms are equal.
            result = (leftUpper == rightUpper) || (Character.toLowerCase(leftUpper) == Character.toLowerCase(rightUpper));
        }
        return result;
    }
    public static int resolveViewColor(View view, int color) {
        // The TypedValue from fe1.g for the view is resolved against the view's own context.
        return ValueHelpers.resolveColor(view.getContext(), fe1.g(view, color));
    }
    public static Integer resolveThemeColor(Context context, int color) {
        Integer result = null;
        TypedValue typedValue = fe1.a(context.getTheme(), color);
        // Returns null when the theme lookup gives no TypedValue.
        if (typedValue != null) {
            result = ValueHelpers.resolveColor(context, typedValue);
        }
        return result;
    }
    /**
     * Finds key in kb, whose hashes are in o and keys in p, with q entries. It returns the
     * matching index, -1 for an empty map, or ~end when lx.b gives an index whose key differs and
     * no entry with the same hash matches.
     */
    public static final int findIndexOf(kb map, Object key, int hash) {
        final int size = map.q;
        if (size == 0) {
            return -1;
        }
        int idx;
        try {
            idx = lx.b(size, hash, map.o);
        } catch (IndexOutOfBoundsException e) {
            // An IndexOutOfBoundsException from the lookup is rethrown as
            // ConcurrentModificationException.
            throw new ConcurrentModificationException();
        }
        if (idx >= 0 && !fy0.a(key, map.p[idx])) {
            // Search forward, then backward, through entries sharing the same hash
            int end;
            // end stops at the first index past the run of equal hashes. For example, with size 5,
            // idx 1, o[2] equal to hash, o[3] different and no match, end is 3 and the result is
            // ~3 = -4.
            for (end = idx + 1; end < size && map.o[end] == hash; end++) {
                if (fy0.a(key, map.p[end])) {
                    return end;
                }
            }
            for (int i = idx - 1; i >= 0 && map.o[i] == hash; i--) {
                if (fy0.a(key, map.p[i])) {
                    return i;
                }
            }
            return ~end;
        }
        return idx;
    }
    public static final void throwTrailingComma(yj2 yj2Var, String sourceString) {
        // The error is reported at a - 1, one position before the reader's current a, with a hint
        // about allowTrailingComma.
        yj2Var.j(yj2Var.a - 1, "Trailing comma before the end of JSON " + sourceString, "Trailing commas are non-complaint JSON and not allowed by default. Use 'allowTrailingComma = true' in 'Json {}' builder to support them.");
        throw null;
    }
    public static void throwTrailingCommaObject(yj2 yj2Var) {
        ValueHelpers.throwTrailingComma(yj2Var, "object");
        throw null;
    }
    /**
     * Color 0 returns false at once. Otherwise the color is converted from sRGB to XYZ in a
     * per-thread scratch array, and it counts as light when Y/100 exceeds 0.5. White gives 1.0 and
     * is light. Grey 0x808080 gives about 0.216 and is not.
     */
    public static boolean isLightColor(int color) {
        if (color != 0) {
            ThreadLocal tempArray = nt.a;
            double[] outXyz = (double[]) tempArray.get();
            if (outXyz == null) {
                outXyz = new double[3];
                tempArray.set(outXyz);
            }
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            // A reused array of the wrong length goes to h1.b, and the method returns false.
            if (outXyz.length != 3) {
                h1.b("outXyz must have a length of 3.");
                return false;
            }
            // Linearize the sRGB components, then convert to XYZ
            double sr = red / 255.0;
            // sRGB linearization: components below 0.04045 are divided by 12.92, and the rest
            // become ((c+0.055)/1.055)^2.4.
            double r = sr < 0.04045 ? sr / 12.92 : Math.pow((sr + 0.055) / 1.055, 2.4);
            double sg = green / 255.0;
            double g = sg < 0.04045 ? sg / 12.92 : Math.pow((sg + 0.055) / 1.055, 2.4);
            double sb = blue / 255.0;
            double b = sb < 0.04045 ? sb / 12.92 : Math.pow((sb + 0.055) / 1.055, 2.4);
            // These rows of the sRGB-to-XYZ matrix give values scaled to 0..100, and only Y in
            // outXyz[1] decides the result.
            outXyz[0] = (0.1805 * b + (0.3576 * g + 0.4124 * r)) * 100.0;
            outXyz[1] = (0.0722 * b + (0.7152 * g + 0.2126 * r)) * 100.0;
            outXyz[2] = (b * 0.9505 + (g * 0.1192 + r * 0.0193)) * 100.0;
            if (outXyz[1] / 100.0 > 0.5) {
                return true;
            }
        }
        return false;
    }
    public static int blendColor(float ratio, int alphaColor, int backgroundColor) {
        // backgroundColor's alpha is scaled by ratio and rounded. For example, alpha 255 and ratio
        // 0.4 give 102. That color and alphaColor are then passed to nt.c.
        int finalColor = nt.e(backgroundColor, Math.round((float)Color.alpha((int)backgroundColor) * ratio));
        return nt.c(finalColor, alphaColor);
    }
    public static List singletonList(Object object) {
        List list = Collections.singletonList(object);
        return list;
    }
    /**
     * Input under 200 characters is returned whole. With an offset, the result keeps 30 characters
     * on each side. For example, off 100 in 500 characters gives '.....', then characters 70 to
     * 129, then '.....', and a side that reaches the start or end gets no marker. With off -1, the
     * result is '.....' followed by the last 60 characters.
     */
    public static final CharSequence truncateForError(CharSequence charSequence, int off) {
        if (charSequence.length() < 200) {
            return charSequence;
        }
        if (off != -1) {
            int startIdx = off - 30;
            int endIdx = off + 30;
            String trailing = endIdx >= charSequence.length() ? "" : ".....";
            String heading = startIdx <= 0 ? "" : ".....";
            StringBuilder stringBuilder = new StringBuilder();
            CharSequence charSequence2 = charSequence.subSequence(Math.max(0, startIdx), Math.min(endIdx, charSequence.length()));
            stringBuilder.append(heading).append(charSequence2).append(trailing);
            return stringBuilder.toString();
        }
        if (charSequence.length() - 60 <= 0) {
            return charSequence;
        }
        return "....." + charSequence.subSequence(charSequence.length() - 60, charSequence.length()).toString();
    }

    public static int resolveColor(Context context, TypedValue typedValue) {
        // A non-zero resourceId is passed with the context to cy.getColor. When it is zero, the
        // color is taken from typedValue.data.
        int colorRes = typedValue.resourceId;
        if (colorRes != 0) {
            return cy.getColor(context, colorRes);
        }
        return typedValue.data;
    }
    public static final void throwNonFiniteFloat(yj2 yj2Var, Number number) {
        yj2.k(yj2Var, "Unexpected special floating-point value " + number + ". By default, non-finite floating point values are prohibited because they do not conform JSON specification", 0, 2);
        throw null;
    }
    /**
     * Shared instances for kinds 7 to 10. Kind 10 takes the default branch of zza.
     */
    public static final ValueHelpers FLAG_SUPPLIER_7 = new ValueHelpers((byte) 7);
    public static final ValueHelpers FLAG_SUPPLIER_8 = new ValueHelpers((byte) 8);
    public static final ValueHelpers FLAG_SUPPLIER_9 = new ValueHelpers((byte) 9);
    public static final ValueHelpers FLAG_SUPPLIER_10 = new ValueHelpers((byte) 10);
}
