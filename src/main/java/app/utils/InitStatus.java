/*
 * Enum with two states, INITIALIZING and FINISHED, plus a Kotlin entries list.
 */
package app.utils;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum InitStatus {
    INITIALIZING, FINISHED;
    private static final EnumEntries entries = EnumEntriesKt.enumEntries(InitStatus.values());
}
