/*
 * Copies this stream into out through one reusable buffer until read returns a negative count,
 * then returns the total number of bytes written. Neither stream is flushed or closed here.
 */
package io

import java.io.InputStream
import java.io.OutputStream

fun InputStream.copyStream(out: OutputStream, bufferSize: Int): Long {
    val buffer = ByteArray(bufferSize)
    var bytesCopied = 0L
    var bytes = read(buffer)
    while (bytes >= 0) {
        out.write(buffer, 0, bytes)
        bytesCopied += bytes
        bytes = read(buffer)
    }
    return bytesCopied
}
