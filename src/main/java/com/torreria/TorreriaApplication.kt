/*
 * Stores the Application as appContext when the process starts.
 */
package com.torreria

import android.app.Application
import com.torreria.data.local.appContext

class TorreriaApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        appContext = this
    }
}
