package ranges

class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1) {
    /**
     * Checks if the range is empty.
     *
     * @return `true` if the range is empty, `false` otherwise.
     */
    override fun isEmpty(): Boolean = first > last

    override fun equals(other: Any?): Boolean {
        // All empty ranges compare equal whatever their bounds, so IntRange(1, 0) equals
        // IntRange(5, 2).
        return other is IntRange && (isEmpty() && other.isEmpty() ||
                first == other.first && last == other.last)
    }

    override fun hashCode(): Int {
        // Every empty range hashes to -1 so that equal empty ranges share a hash; IntRange(2, 5)
        // hashes to 31 * 2 + 5 = 67.
        return if (isEmpty()) -1 else (31 * first + last)
    }

    override fun toString(): String = "$first..$last"

    companion object {
        /** An empty range of values of type Int. */
        val EMPTY: IntRange = IntRange(1, 0)
    }

    // Boxed accessors for the bounds of the range.
    val start: Int?
        get() = first
    val endInclusive: Int?
        get() = last
}
