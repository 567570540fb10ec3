/*
 * Reports the Android SDK level and the installed app's version name to shared code.
 */
package com.torreria.platform

import android.os.Build
import com.torreria.data.local.appContext

class AndroidPlatform : Platform {
    override val name: String = "Android ${Build.VERSION.SDK_INT}"

    override val appVersion: String
        get() = runCatching {
            appContext.packageManager
                .getPackageInfo(appContext.packageName, 0)
                .versionName
        }.getOrNull() ?: "1.0"
}
