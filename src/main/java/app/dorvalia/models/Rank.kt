/*
 * Wraps a single Weekly object, created by default at construction.
 */
package app.dorvalia.models

class Rank {
    var weekly: Weekly = Weekly()
}
