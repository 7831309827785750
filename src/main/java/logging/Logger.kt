/*
 * Forwards each message to AppLog's broadcaster at verbose level, with no format arguments.
 */
package logging

import sc.AppLog

/**
 * Hands each message on to the app's broadcasting logger.
 */
object Logger {
    fun log(message: String) {
        AppLog.broadcaster.verbose(message)
    }
}
