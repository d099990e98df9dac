/*
 * Checks the Gson helpers and the string helpers. The Gson helpers give null, a default or an
 * empty string instead of failing on blank or malformed JSON or a null object. The string helpers
 * cover number parsing with defaults, word casing, file-extension fallback, hex colours and URL
 * schemes.
 */
package com.zalsabex.sdk.exts

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExtsTest {

    /**
     * Default values for both fields give the data class a no-argument constructor for Gson.
     */
    data class Item(val id: Int = 0, val name: String? = null)

    @Test
    fun gsonReadsOrFallsBack() {
        val gson = Gson()
        assertEquals(Item(3, "a"), gson.fromJsonOrNull<Item>("{\"id\":3,\"name\":\"a\"}"))
        assertNull(gson.fromJsonOrNull<Item>(""))
        assertNull(gson.fromJsonOrNull<Item>("{broken"))
        assertEquals(Item(9), gson.fromJsonOrElse("{broken", Item(9)))
        assertEquals("", gson.toJsonOrEmpty(null))
        /**
         * Gson omits null fields by default, so name is left out.
         */
        assertEquals("{\"id\":1}", gson.toJsonOrElse(Item(1), "x"))
    }

    @Test
    fun stringRules() {
        assertEquals(7, "x".toIntOrElse(7))
        assertEquals(12L, "12".toLongOrElse(0))
        assertEquals("Hello world", "hELLO wORLD".wordCase())
        assertEquals("", null.wordCase())
        assertNull("".takeIfNotEmpty())
        assertEquals("photo.jpg", "photo".fallbackFileExtension { ".jpg" })
        // The fallback is used only when the name has no extension of its own.
        assertEquals("a.tar.gz", "a.tar.gz".fallbackFileExtension { "jpg" })
        assertTrue("#a1B".isHexColor())
        assertFalse("#FFa1B2C3".isHexColor())
        assertEquals("https://host/p", "host/p".withUrlScheme(true))
        assertEquals("http://host/p", "http://host/p".withUrlScheme(true))
    }
}
