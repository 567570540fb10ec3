/*
 * Collects Boolean follow flags from a flow and passes each one to the view model's
 * changeFollowing for a single fixed business.
 */
package com.torreria.presentation.map

import androidx.compose.runtime.MutableState
import com.torreria.business.BusinessEntity
import kotlinx.coroutines.flow.FlowCollector

internal class BusinessFollowCollector(
	private val viewModel: BusinessDetailsViewModel,
	private val business: BusinessEntity,
	private val onBusinessChanged: (BusinessEntity) -> Unit,
	private val isFollowingState: MutableState<Boolean>
) : FlowCollector<Boolean> {
	override suspend fun emit(value: Boolean) {
		viewModel.changeFollowing(business, value) { updatedBusiness ->
			isFollowingState.value = updatedBusiness.isFollowing
			onBusinessChanged(updatedBusiness)
		}
	}
}
