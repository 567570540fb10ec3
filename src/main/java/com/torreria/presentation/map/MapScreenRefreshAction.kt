/*
 * A reusable no-argument callback that asks the map view model to refresh.
 */
package com.torreria.presentation.map

internal class MapScreenRefreshAction(
	private val viewModel: MapViewModel
) : () -> Unit {
	override fun invoke() {
		viewModel.refresh()
	}

}
