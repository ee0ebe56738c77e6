/*
 * A FileException subtype that forwards the same file, second file and reason arguments.
 */
package io

import java.io.File

class FileAccessException(file: File, other: File? = null, reason: String? = null) :
    FileException(file, other, reason)
