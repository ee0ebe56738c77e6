/*
 * An IOException about one file, or a pair of files, whose message createMessage builds from the
 * paths and reason.
 */
package io

import java.io.File
import java.io.IOException

open class FileException(private val file: File, private val otherFile: File? = null, private val reason: String? = null)
    : IOException(createMessage(file, otherFile, reason))
