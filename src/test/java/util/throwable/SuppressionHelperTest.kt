/*
 * Checks that AndroidSuppressionHelper.addSuppressed records the second exception, as the very
 * same instance, as the only suppressed exception of the first.
 */
package util.throwable

import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import util.throwable.android.AndroidSuppressionHelper

// Under Robolectric, so that Build.VERSION is the sandbox's and not left broken for later tests.
@RunWith(RobolectricTestRunner::class)
class SuppressionHelperTest {
    @Test
    fun androidHelperAddsSuppressed() {
        val cause = Exception()
        val exception = Exception()
        AndroidSuppressionHelper().addSuppressed(cause, exception)
        // single also fails if the call added no exception or more than one.
        assertSame(exception, cause.suppressed.single())
    }
}
