/*
 * Wraps EdgeEffect calls that exist only on newer platforms. The static methods check the SDK
 * level and either call the newer API inside try/catch fallbacks or apply a plain pull.
 * Distance-based overscroll can use it without version checks.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EdgeEffect;

public final class EdgeEffectCompat {

    public static final class Api31Impl {
        public static EdgeEffect create(Context context, AttributeSet attrs) {
            try {
                return new EdgeEffect(context, attrs);
            } catch (Throwable unused) {
                return new EdgeEffect(context);
            }
        }

        public static float getDistance(EdgeEffect edgeEffect) {
            try {
                return edgeEffect.getDistance();
            } catch (Throwable unused) {
                // A failed lookup reports no stretch distance.
                return 0.0f;
            }
        }

        public static float onPullDistance(EdgeEffect edgeEffect, float f, float f2) {
            try {
                return edgeEffect.onPullDistance(f, f2);
            } catch (Throwable unused) {
                // If the distance call throws, the plain pull is still applied, but 0 is returned.
                // An older platform instead returns the whole delta.
                edgeEffect.onPull(f, f2);
                return 0.0f;
            }
        }
    }

    public static final class Api21Impl {
        public static void onPull(EdgeEffect edgeEffect, float f, float f2) {
            edgeEffect.onPull(f, f2);
        }
    }

    public static float getDistance(EdgeEffect edgeEffect) {
        // Below SDK 31 the effect has no readable distance, so 0 is reported.
        return Build.VERSION.SDK_INT >= 31 ? Api31Impl.getDistance(edgeEffect) : 0.0f;
    }

    public static float onPullDistance(EdgeEffect edgeEffect, float f, float f2) {
        if (Build.VERSION.SDK_INT >= 31) {
            return Api31Impl.onPullDistance(edgeEffect, f, f2);
        }
        // Older platforms apply the pull and report it as fully consumed.
        Api21Impl.onPull(edgeEffect, f, f2);
        return f;
    }
}
