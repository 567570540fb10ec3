package com.torreria.presentation.map

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun MapScreen(categoryId: Long?) {
    Text("map")
}
