package com.torreria.presentation.auth

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun AuthFlowRoot() {
    Text("auth")
}
