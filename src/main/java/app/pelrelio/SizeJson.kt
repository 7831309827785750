package app.pelrelio

import android.util.Size
import com.google.gson.Gson

/**
 * For adding json extension functions to builtin library classes.
 */

internal fun sizeToJson(size: Size): String {
    // A 640x480 size gives {"width":640,"height":480}, keys in insertion order.
    val resp = mapOf(Pair("width", size.width), Pair("height", size.height))
    return Gson().toJson(resp)
}

internal fun Size.toJson() = sizeToJson(this)
