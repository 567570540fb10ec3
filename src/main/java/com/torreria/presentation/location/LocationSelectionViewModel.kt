/*
 * Holds a token in a ViewModel and declares nothing else.
 */
package com.torreria.presentation.location

import androidx.lifecycle.ViewModel

class LocationSelectionViewModel(
    internal val token: String
) : ViewModel() {
}
