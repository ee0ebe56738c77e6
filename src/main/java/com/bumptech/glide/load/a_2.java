/*
 * Finds an image's orientation or type by trying each header parser in list order and stopping at
 * the first one that gives a known answer. Each public method wraps its source (a file descriptor
 * rewinder, an input stream or a byte buffer) in a small reader callback. The callback lets one
 * parser read and then, in a finally block, puts the source back at its start so the next parser
 * reads from the beginning. getOrientationInternal and getTypeInternal hold the shared loop. A
 * stream that cannot mark is first wrapped in a RecyclableBufferedInputStream that takes its
 * buffers from the array pool.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

/**
 * Utility classes for interacting with a list of {@link ImageHeaderParser}s with dependencies on
 * Glide specific classes.
 */
public abstract class a_2 {
  // Orientation read from a file descriptor, or -1 if no parser knows it.
  public static int getOrientation(
      List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder rewinder,
      final ArrayPool arrayPool)
      throws IOException {
    return getOrientationInternal(
        parsers,
        new OrientationReader() {

          @Override
          public int getOrientationAndRewind(ImageHeaderParser parser) throws IOException {
            RecyclableBufferedInputStream is = null;
            // The descriptor is rewound before the stream is opened, so the parser reads from the
            // first byte.
            try {
              is =
                  new RecyclableBufferedInputStream(
                      new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), arrayPool);
              return parser.getOrientation(is, arrayPool);
            } finally {
              if (is != null) {
                // Releasing in finally runs even when the parser throws.
                is.release();
              }
              // Nothing in this method marks the descriptor, so rewinding here is enough.
              rewinder.rewindAndGet();
            }
          }
        });
  }

  // Orientation read from a stream, or -1 if no parser knows it.
  public static int getOrientation(
          List<ImageHeaderParser> parsers, final InputStream is, final ArrayPool arrayPool)
      throws IOException {
    // A null stream yields -1 without asking any parser.
    if (is == null) {
      return -1;
    }

    final InputStream markable;
    if (!is.markSupported()) {
      // Wrapping gives mark and reset to a stream that lacks them, which the per-parser reset
      // below depends on.
      markable = new RecyclableBufferedInputStream(is, arrayPool);
    } else {
      markable = is;
    }

    // Mark the start so each parser can reset to it.
    markable.mark(5242880);

    return getOrientationInternal(
        parsers,
        new OrientationReader() {

          @Override
          public int getOrientationAndRewind(ImageHeaderParser parser) throws IOException {
            try {
              return parser.getOrientation(markable, arrayPool);
            } finally {
              // Resetting in finally puts the stream back at the mark even when the parser throws,
              // so the next parser sees the same bytes.
              markable.reset();
            }
          }
        });
  }

  // Orientation read from a buffer, or -1 if no parser knows it.
  public static int getOrientation(
      List<ImageHeaderParser> parsers, final ByteBuffer byteBuffer, final ArrayPool arrayPool)
      throws IOException {
    if (byteBuffer == null) {
      return -1;
    }
    return getOrientationInternal(
        parsers,
        new OrientationReader() {

          @Override
          public int getOrientationAndRewind(ImageHeaderParser parser) throws IOException {
            try {
              return parser.getOrientation(byteBuffer, arrayPool);
            } finally {
              // rewind sets the position back to zero, so each parser starts at the buffer's first
              // byte whatever the previous one consumed.
              byteBuffer.rewind();
            }
          }
        });
  }

  /**
   * The reader callback is what hides the differences between sources, so this loop is the same
   * for all three of them.
   */
  private static int getOrientationInternal(
      List<ImageHeaderParser> parsers, OrientationReader callback) throws IOException {
    int size = parsers.size();
    for (int i = 0; i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      int orientation = callback.getOrientationAndRewind(parser);

      // -1 means "not known" here. For parsers [A, B], if A gives -1 and B gives 6, the result is
      // 6 and no parser after B is called.
      if (orientation != -1) {
        return orientation;
      }
    }

    // An empty parser list, or one where every parser gives -1, ends with -1.
    return -1;
  }

  // Image type read from a file descriptor.
  public static ImageType getType(
      List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder rewinder,
      final ArrayPool arrayPool)
      throws IOException {
    return getTypeInternal(
        parsers,
        new TypeReader() {

          @Override
          public ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException {
            RecyclableBufferedInputStream is = null;
            try {
              is =
                  new RecyclableBufferedInputStream(
                      new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), arrayPool);
              return parser.getType(is);
            } finally {
              if (is != null) {
                is.release();
              }
              // Nothing in this method marks the descriptor, so rewinding here is enough.
              rewinder.rewindAndGet();
            }
          }
        });
  }

  // Image type read from a stream.
  public static ImageType getType(
          List<ImageHeaderParser> parsers, final InputStream is, final ArrayPool arrayPool)
      throws IOException {
    // A null stream yields UNKNOWN without asking any parser.
    if (is == null) {
      return ImageType.UNKNOWN;
    }

    final InputStream markable;
    if (!is.markSupported()) {
      markable = new RecyclableBufferedInputStream(is, arrayPool);
    } else {
      markable = is;
    }

    // Mark the start so each parser can reset to it.
    markable.mark(5242880);

    return getTypeInternal(
        parsers,
        new TypeReader() {
          @Override
          public ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException {
            try {
              return parser.getType(markable);
            } finally {
              markable.reset();
            }
          }
        });
  }

  // Image type read from a buffer.
  public static ImageType getType(List<ImageHeaderParser> parsers, final ByteBuffer byteBuffer)
      throws IOException {
    // Unlike the other overloads, this one takes no array pool, and the parser is called with the
    // buffer alone.
    if (byteBuffer == null) {
      return ImageType.UNKNOWN;
    }
    return getTypeInternal(
        parsers,
        new TypeReader() {
          @Override
          public ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException {
            try {
              return parser.getType(byteBuffer);
            } finally {
              byteBuffer.rewind();
            }
          }
        });
  }

  private static ImageType getTypeInternal(
      List<ImageHeaderParser> parsers, TypeReader callback) throws IOException {
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageType type = callback.getTypeAndRewind(parsers.get(i));

      // UNKNOWN plays the part that -1 plays for orientation: it moves the loop on to the next
      // parser.
      if (type != ImageType.UNKNOWN) {
        return type;
      }
    }

    // An empty list, or every parser giving UNKNOWN, ends with UNKNOWN.
    return ImageType.UNKNOWN;
  }

  /**
   * Implementations must leave the source back at its start after each call, because the loop
   * hands that same source to the next parser.
   */
  private interface OrientationReader {
    int getOrientationAndRewind(ImageHeaderParser parser) throws IOException;
  }

  private interface TypeReader {
    ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException;
  }
}
