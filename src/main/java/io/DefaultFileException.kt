/*
 * A FileException subtype that passes its file, optional second file and reason straight up.
 */
package io

import java.io.File

class DefaultFileException(file: File, other: File? = null, reason: String? = null)
    : FileException(file, other, reason)
