/*
 * Checks that javaObjectType maps Int to the boxed java.lang.Integer class and gives String its
 * own class unchanged.
 */
package classmap

import org.junit.Assert.assertSame
import org.junit.Test

class ClassMappingTest {
    @Test
    fun javaObjectTypeMapsPrimitivesToWrappers() {
        assertSame(java.lang.Integer::class.java, Int::class.javaObjectType)
        assertSame(String::class.java, String::class.javaObjectType)
    }
}
