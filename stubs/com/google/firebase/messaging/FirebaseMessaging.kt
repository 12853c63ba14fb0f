// Stand-in for Firebase Cloud Messaging (not served here): records subscribed topics, sends nothing.
package com.google.firebase.messaging

class FirebaseMessaging {
    val topics = mutableSetOf<String>()

    fun subscribeToTopic(topic: String) {
        topics.add(topic)
    }

    companion object {
        private val messaging = FirebaseMessaging()

        fun getInstance() = messaging
    }
}
