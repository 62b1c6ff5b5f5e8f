/*
 * Pins the helper behaviour. orDefault falls back only for null, so 0 stays 0. getIfExist returns
 * null past the last index. sameOrEmpty returns the same list, or an empty one for null.
 * isValidNumber accepts -42 but rejects a decimal, an empty string, and 3000000000, which exceeds
 * Int's maximum of 2147483647.
 */
package `in`.ralrofen.consumer2

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class ExtensionsTest {
    @Test
    fun fallsBackOnlyForNull() {
        val missing: Int? = null
        assertEquals(7, missing.orDefault(7))
        assertEquals(0, 0.orDefault(7))
        assertTrue(missing.isNull() && 0.isNotNull())
        assertFalse((null as Boolean?).isTrue())
        assertTrue(true.isTrue())
    }

    @Test
    fun readsListsSafely() {
        val list = arrayListOf("a", "b")
        assertEquals("b", list.getIfExist(1))
        assertNull(list.getIfExist(2))
        assertSame(list, list.sameOrEmpty())
        assertEquals(arrayListOf<String>(), (null as ArrayList<String>?).sameOrEmpty())
    }

    @Test
    fun acceptsOnlyIntegersAsNumbers() {
        assertTrue(isValidNumber("-42"))
        assertFalse(isValidNumber("4.2"))
        assertFalse(isValidNumber("3000000000"))
        assertFalse(isValidNumber(""))
    }
}
