/*
 * Tests the encrypted preferences returned by getCryptoSharedPreferences under Robolectric. One
 * test writes every SharedPreferences value type, reads it back through a new lookup, and then
 * opens the backing file directly. There it checks that the file holds one entry per key and shows
 * neither keys nor values in plain text. Another test checks that an existing plain file of the
 * same name is read into the encrypted store and left empty. The last checks that an unsigned
 * setup makes writes fail.
 */
package com.zalsabex.sdk.cache

import android.content.Context
import com.zalsabex.sdk.GgTesting
import com.zalsabex.sdk.exts.getCryptoSharedPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CryptoSharedPreferenceV2Test {

    /**
     * A getter rather than a stored value, so each access asks Robolectric for the current
     * application.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Test
    fun valuesOfEveryTypeAreStoredEncryptedAndReadBack() {
        GgTesting.setUp()
        // commit writes synchronously, so the second lookup below reads what was stored.
        context.getCryptoSharedPreferences("store").edit()
            .putString("name", "Ana").putInt("level", 42).putLong("since", 1_700_000_000_123L)
            .putFloat("ratio", 0.5f).putBoolean("vip", true).putStringSet("tags", setOf("a", "b")).commit()

        val prefs = context.getCryptoSharedPreferences("store")
        assertEquals("Ana", prefs.getString("name", null))
        assertEquals(42, prefs.getInt("level", 0))
        // The value is beyond Int range, so any narrowing of longs would show here.
        assertEquals(1_700_000_000_123L, prefs.getLong("since", 0))
        assertEquals(0.5f, prefs.getFloat("ratio", 0f))
        assertTrue(prefs.getBoolean("vip", false))
        assertEquals(setOf("a", "b"), prefs.getStringSet("tags", null))
        assertEquals(setOf("name", "level", "since", "ratio", "vip", "tags"), prefs.all.keys)
        // a value read as another type gives the default
        assertEquals(7L, prefs.getLong("level", 7L))
        assertNull(prefs.getString("vip", null))

        val raw = context.getSharedPreferences("store_crypto_v2", Context.MODE_PRIVATE).all
        assertEquals(6, raw.size)
        // Searching the raw map's text for both the value and the key shows that names are
        // encrypted as well as values.
        assertFalse(raw.toString().contains("Ana") || raw.toString().contains("name"))

        // Putting null is a removal, as in plain SharedPreferences.
        prefs.edit().remove("name").putString("level", null).commit()
        assertFalse(prefs.contains("name") || prefs.contains("level"))
    }

    @Test
    fun plainPreferencesAreMigratedOnce() {
        GgTesting.setUp()
        context.getSharedPreferences("legacy", Context.MODE_PRIVATE).edit().putString("uid", "42").putInt("count", 3).commit()

        val prefs = context.getCryptoSharedPreferences("legacy")
        assertEquals("42", prefs.getString("uid", null))
        assertEquals(3, prefs.getInt("count", 0))
        // The plain file is emptied, so a second open finds nothing left to migrate.
        assertTrue(context.getSharedPreferences("legacy", Context.MODE_PRIVATE).all.isEmpty())
    }

    @Test
    fun anUnsignedAppKeepsNothing() {
        GgTesting.setUp(signed = false)
        val prefs = context.getCryptoSharedPreferences("store")
        assertFalse(prefs.edit().putString("name", "Ana").commit())
        assertNull(prefs.getString("name", null))
    }
}
