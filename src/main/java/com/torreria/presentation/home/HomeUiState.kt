/*
 * Holds an immutable snapshot of the home screen's content, with every list starting empty.
 */
package com.torreria.presentation.home

import com.torreria.business.BusinessEntity
import com.torreria.domain.model.CategoryEntity
import com.torreria.domain.model.HomeSlider

/**
 * A fresh instance reports isLoading as true, unlike SearchUiState, which starts idle.
 */
data class HomeUiState(
    val categories: List<CategoryEntity> = emptyList(),
    val recentBusinesses: List<BusinessEntity> = emptyList(), 
    val featuredBusinesses: List<BusinessEntity> = emptyList(),
    val sliders: List<HomeSlider> = emptyList(),
    val isLoading: Boolean = true,
    val error: String? = null
)
