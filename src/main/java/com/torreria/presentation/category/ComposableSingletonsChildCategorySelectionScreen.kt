package com.torreria.presentation.category

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Back-arrow icon content, kept as one shared instance. The AutoMirrored icon flips horizontally
 * under right-to-left layout direction.
 */
val backIconContent = composableLambdaInstance(
    key = -2113025910,
    tracked = false,
    block = @Composable {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "بازگشت"
        )
    }
)

/**
 * Confirm-button label content. It takes no RowScope: a composable block wrapped again here is
 * called by its first arity, so a row-scoped block would fail its cast when invoked.
 */
val confirmButtonContent = composableLambdaInstance(
    key = 609903271,
    tracked = false,
    block = @Composable {
        Text(text = "تایید و ادامه")
    }
)
