package util.throwable

import org.junit.Assert.assertSame
import org.junit.Test
import util.throwable.android.AndroidSuppressionHelper

class SuppressionHelperTest {
    @Test
    fun androidHelperAddsSuppressed() {
        val cause = Exception()
        val exception = Exception()
        AndroidSuppressionHelper().addSuppressed(cause, exception)
        assertSame(exception, cause.suppressed.single())
    }
}
