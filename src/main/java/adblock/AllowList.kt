package adblock

import android.content.Context

/**
 * The sites (host names) where content blocking is switched off, kept in the prefs "allow_list".
 */
object AllowList {
    private const val PREFS = "allow_list"
    private const val KEY = "hosts"

    /**
     * The stored set must not be changed in place, so it is copied.
     */
    fun getAllowList(context: Context): Set<String> =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getStringSet(KEY, null)?.toSet() ?: emptySet()

    fun add(context: Context, host: String) = save(context, getAllowList(context) + host)

    fun remove(context: Context, hosts: List<String>) = save(context, getAllowList(context) - hosts.toSet())

    private fun save(context: Context, hosts: Set<String>) {
        // commit writes synchronously. add and remove each read, change and write back the whole
        // set.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putStringSet(KEY, hosts).commit()
    }
}
