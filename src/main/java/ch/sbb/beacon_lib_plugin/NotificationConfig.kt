/*
 * Holds notification channel and display settings, built by fromMap from a map of untyped values
 * keyed by property name.
 */
package ch.sbb.beacon_lib_plugin

data class NotificationConfig(
    val channelId: String,
    val channelName: String,
    val channelDescriptionText: String,
    val contentTitle: String,
    val defaultMessage: String,
    val notificationId: Int,
    val iconDrawableName: String,
    val iconDrawableRoot: String,
    val importance: Int,
    val priority: Int,
) {
    companion object {
        /**
         * Every key is required: a missing key or a value of another type makes its cast throw, so
         * no partial config is returned.
         */
        fun fromMap(map: Map<String, Any?>) : NotificationConfig {
            val channelId = map["channelId"] as String
            val channelName = map["channelName"] as String
            val channelDescriptionText = map["channelDescriptionText"] as String
            val contentTitle = map["contentTitle"] as String
            val defaultMessage = map["defaultMessage"] as String
            // Integer fields must arrive as Int, so a Long or Double value fails the cast.
            val notificationId = map["notificationId"] as Int
            val iconDrawableName = map["iconDrawableName"] as String
            val iconDrawableRoot = map["iconDrawableRoot"] as String
            val importance = map["importance"] as Int
            val priority = map["priority"] as Int
            return NotificationConfig(channelId, channelName, channelDescriptionText, contentTitle, defaultMessage, notificationId, iconDrawableName, iconDrawableRoot, importance, priority)
        }
    }
}
