/*
 * Hosts the Compose App in a right-to-left activity and, on start, hands a Firebase messaging
 * token to PushTokenBridge tagged "ANDROID". attachBaseContext sets the direction from a Persian
 * locale before the activity exists, and onCreate also forces RTL on the decor view. The token is
 * fetched only once notifications may be posted: right away below API 33 or when permission is
 * already granted, otherwise after the permission request returns granted.
 */
package com.torreria

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import androidx.core.content.ContextCompat
import com.torreria.platform.push.PushTokenBridge
import com.torreria.presentation.app.App
import com.google.firebase.messaging.FirebaseMessaging
import java.util.Locale

class MainActivity : ComponentActivity() {
    /**
     * Registered as a property so the launcher exists before the activity starts; a denied request
     * registers no token and is not asked for again here.
     */
    private val notificationPermission = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) registerPushToken()
    }

    override fun attachBaseContext(newBase: Context) {
        val configuration = Configuration(newBase.resources.configuration).apply {
            setLayoutDirection(Locale("fa"))
        }
        super.attachBaseContext(newBase.createConfigurationContext(configuration))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
        window.decorView.textDirection = View.TEXT_DIRECTION_RTL
        enableEdgeToEdge()
        enableNotifications()
        setContent {
            App()
        }
    }

    private fun enableNotifications() {
        if (
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            registerPushToken()
        }
    }

    private fun registerPushToken() {
        // Only a success listener is attached, so a failed token fetch leaves the bridge
        // untouched; runCatching covers exceptions thrown while starting the request.
        runCatching {
            FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
                PushTokenBridge.update(token, "ANDROID")
            }
        }
    }
}

/**
 * Android-specific preview for App.
 */
@Preview(showBackground = true)
@Composable
fun AppAndroidPreview() {
    App()
}
