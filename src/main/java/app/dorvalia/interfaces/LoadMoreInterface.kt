/*
 * Callback with no arguments, invoked to ask for more items.
 */
package app.dorvalia.interfaces

interface LoadMoreInterface {
    fun loadMore()
}
