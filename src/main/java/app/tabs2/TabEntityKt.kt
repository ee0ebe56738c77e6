/*
 * A tab is blank only when its title and URL are both null; an empty title still counts as set.
 */
package app.tabs2

fun TabEntity.isBlankTab(): Boolean =
    title == null && url == null
