/*
 * Serializes a rollout variant into two named fields for the object-encoding framework. One shared
 * stateless instance is used.
 */
package unnamed;

import java.io.IOException;

public final class RolloutEncoder implements ObjectEncoder {
    public static final RolloutEncoder INSTANCE = new RolloutEncoder();
    public static final FieldDescriptor rolloutIdKey = FieldDescriptor.of("rolloutId");
    public static final FieldDescriptor variantIdKey = FieldDescriptor.of("variantId");

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        // Both arguments are cast, so passing anything other than a Variant and an
        // ObjectEncoderContext throws ClassCastException.
        CrashlyticsReport.Session.Event.Rollout.Variant variant = (CrashlyticsReport.Session.Event.Rollout.Variant) obj;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) obj2;
        // The rollout id is written before the variant id, under the descriptors declared above.
        objectEncoderContext.add(rolloutIdKey, variant.getRolloutId());
        objectEncoderContext.add(variantIdKey, variant.getVariantId());
    }
}
