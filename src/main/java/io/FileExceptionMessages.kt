/*
 * Writes the first path, then " -> " and the second path if given, then ": " and the reason if
 * given; e.g. files a and b with reason "exists" give "a -> b: exists".
 */
package io

import java.io.File

internal fun createMessage(file: File, otherFile: File?, reason: String?): String = buildString {
    val path = file.toString()
    val toPath = otherFile?.toString()

    append(path)
    if (toPath != null) append(" -> ").append(toPath)
    if (reason != null) append(": ").append(reason)
}
