/*
 * Holds a typed value together with a JSON string named dataJson.
 */
package com.zalsabex.sdk.networking

data class ParsedResponse<T>(val value: T, val dataJson: String)
