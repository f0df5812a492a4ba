/*
 * Receives API results or errors keyed by request id; failures are ignored by default.
 */
package app.dorvalia.interfaces

interface APIInterface{
    fun handleAPIRequest(data: Any, requestId: String)
    fun apiRequestFailed(error: Throwable, requestId: String) {}
}
