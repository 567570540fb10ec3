package com.torreria.presentation.favorites

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun FollowupBusiness(viewModel: FollowedBusinessesViewModel) {
    Text("fav")
}
