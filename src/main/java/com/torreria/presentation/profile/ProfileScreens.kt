package com.torreria.presentation.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun ProfileScreen(onEditProfileClick: () -> Unit, onContactUsClick: () -> Unit, onPrivacyPolicyClick: () -> Unit) {
    Text("profile")
}

@Composable
fun ContactUsScreen(onBackClick: () -> Unit) {
    Text("contact")
}
