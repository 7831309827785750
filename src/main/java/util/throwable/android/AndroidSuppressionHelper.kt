package util.throwable.android

import android.os.Build
import util.throwable.SuppressionHelper

open class AndroidSuppressionHelper : SuppressionHelper() {
    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        // Calls addSuppressed directly from KitKat on, or when the SDK version is unknown; older
        // versions use the reflective lookup.
        if (isSdkAtLeast(Build.VERSION_CODES.KITKAT)) cause.addSuppressed(exception) else super.addSuppressed(cause, exception)
    }

    // SDK_INT read reflectively; null when it cannot be read or is not positive.
    object SdkVersionHolder {
        val sdkInt = runCatching {
            Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as? Int
        }.getOrNull()?.takeIf { it > 0 }
    }

    // An unknown SDK version counts as new enough.
    fun isSdkAtLeast(sdkInt: Int) = SdkVersionHolder.sdkInt?.let { it >= sdkInt } ?: true
}
