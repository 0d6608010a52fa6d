/*
 * Supplies Kotlin's addSuppressed platform hook. It calls Throwable.addSuppressed directly when
 * the Android SDK level is 19 or higher, or when no level can be found. Otherwise it falls back to
 * the Kotlin base implementation. A nested holder reads the level once by reflection.
 */
package compat.exceptions;

import kotlin.internal.PlatformImplementations;
import kotlin.jvm.internal.Intrinsics;

public class ThrowableSuppressionHelper extends PlatformImplementations {

    @Override
    public void addSuppressed(Throwable cause, Throwable exception) {
        Intrinsics.checkNotNullParameter(cause, "cause");
        Intrinsics.checkNotNullParameter(exception, "exception");
        // For example, SDK_INT 18 gives false and falls back to the base implementation, while
        // null, as off Android, gives true.
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception);
            return;
        }
        super.addSuppressed(cause, exception);
    }

    /** Android SDK level read by reflection, or null when not running on Android. */
    private static final class SdkInt {

        public static final SdkInt INSTANCE = new SdkInt();

        public static final Integer sdkInt;

        static {
            Integer fallback = null;
            Integer sdkValue;
            try {
                Object o = Class.forName("android.os.Build$VERSION")
                        .getField("SDK_INT")
                        .get(null);

                sdkValue = (o instanceof Integer) ? (Integer) o : null;
            } catch (Throwable ex) {
                sdkValue = fallback;
            }
            // A value that is zero, negative or not an Integer is treated as unknown, so it
            // becomes null.
            sdkInt = (sdkValue != null && sdkValue > 0) ? sdkValue : fallback;
        }
    }

    private final boolean isSdkAtLeast(int value) {
        Integer sdkInt = SdkInt.sdkInt;
        return sdkInt == null || sdkInt >= value;
    }
}
