/*
 * Gives two helpers for SharedPreferences: a typed copy of every entry from one store into
 * another, and one stateless object that serves both as a store and as its own editor.
 */
package com.zalsabex.sdk.helper

import android.content.SharedPreferences

/**
 * Copies every entry, with its type, into [target] and commits. False when there is nothing to copy
 * or the commit fails.
 */
internal fun SharedPreferences.copyAllTo(target: SharedPreferences): Boolean {
    val entries = all
    // An empty source leaves target untouched and reports false, the same as a failed commit, so a
    // caller cannot tell the two apart.
    if (entries.isEmpty()) return false
    val editor = target.edit()
    for ((key, value) in entries) {
        // Each value keeps its stored type and any other type is skipped; a set keeps only its
        // String members, so a mixed set is written smaller.
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Set<*> -> editor.putStringSet(key, value.filterIsInstance<String>().toSet())
        }
    }
    // commit writes synchronously and reports success, unlike apply; entries already in target
    // that the source lacks stay, since nothing is cleared.
    return editor.commit()
}

/** Preferences that keep nothing: every read gives the default and every write is dropped. */
internal fun noOpSharedPreferences(): SharedPreferences = NoOpSharedPreferences

/**
 * edit returns this same object, so put calls chain onto it and are dropped; commit reports false,
 * apply does nothing, and listeners are never kept or called.
 */
private object NoOpSharedPreferences : SharedPreferences, SharedPreferences.Editor {
    override fun getAll(): Map<String, *> = emptyMap<String, Any>()
    override fun getString(key: String?, defValue: String?): String? = defValue
    override fun getStringSet(key: String?, defValues: Set<String>?): Set<String>? = defValues
    override fun getInt(key: String?, defValue: Int): Int = defValue
    override fun getLong(key: String?, defValue: Long): Long = defValue
    override fun getFloat(key: String?, defValue: Float): Float = defValue
    override fun getBoolean(key: String?, defValue: Boolean): Boolean = defValue
    /**
     * False for every key, in line with reads that always give the default.
     */
    override fun contains(key: String?): Boolean = false
    override fun edit(): SharedPreferences.Editor = this
    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {}
    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {}
    override fun putString(key: String?, value: String?) = this
    override fun putStringSet(key: String?, values: Set<String>?) = this
    override fun putInt(key: String?, value: Int) = this
    override fun putLong(key: String?, value: Long) = this
    override fun putFloat(key: String?, value: Float) = this
    override fun putBoolean(key: String?, value: Boolean) = this
    override fun remove(key: String?) = this
    override fun clear() = this
    override fun commit(): Boolean = false
    override fun apply() {}
}
