package com.torreria.presentation.home

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun HomeScreen(onSearchClick: (Long?) -> Unit) {
    Text("home")
}
