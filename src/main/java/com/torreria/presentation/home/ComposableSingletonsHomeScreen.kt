package com.torreria.presentation.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Each lambda captures nothing, so one shared instance is reused on every recomposition rather
 * than reallocated.
 */
object `ComposableSingletons$HomeScreenKt` {
    /**
     * RowScope lambdas fit only slots that expect RowScope content.
     */
    internal val `lambda$-367363127`: @Composable RowScope.() -> Unit = {
        Text("تلاش مجدد")
    }
    internal val `lambda$-1849073454`: @Composable () -> Unit = {
        Text("جستجوی کسب\u200cوکار...")
    }
    internal val `lambda$-1598972175`: @Composable () -> Unit = {
        Icon(Icons.Default.Search, null)
    }
    internal val `lambda$843053815`: @Composable () -> Unit = {
        Icon(Icons.Default.Close, "پاک کردن")
    }
    internal val `lambda$-687968406`: @Composable RowScope.() -> Unit = {
        Text("تلاش مجدد")
    }
    internal val `lambda$-1535239915`: @Composable () -> Unit = {
        Text("تغییر شهر و محله")
    }
    internal val `lambda$249249870`: @Composable () -> Unit = {
        Text("شهر")
    }
    internal val `lambda$1082180431`: @Composable () -> Unit = {
        Text("انتخاب شهر")
    }
    internal val `lambda$116668471`: @Composable () -> Unit = {
        Text("محله")
    }
    internal val `lambda$1699020536`: @Composable () -> Unit = {
        Text("انتخاب محله")
    }
    internal val `lambda$164179357`: @Composable RowScope.() -> Unit = {
        Text("تلاش مجدد")
    }
    internal val `lambda$309207418`: @Composable RowScope.() -> Unit = {
        Text("انصراف")
    }
    /**
     * Theme values are read at composition, so this label follows the current colour scheme and
     * typography.
     */
    internal val `lambda$934048151`: @Composable RowScope.() -> Unit = {
        Text(
            "بیشتر",
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
