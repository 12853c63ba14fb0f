// Stand-in for Firebase core (not served here): FirebaseApp.initializeApp only records that it ran.
package com.google.firebase

import android.content.Context

object FirebaseApp {
    var initialized = false

    fun initializeApp(context: Context) {
        initialized = true
    }
}
