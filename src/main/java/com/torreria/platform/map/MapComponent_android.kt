/*
 * Shows businesses as tappable pins on an osmdroid map inside Compose and reports the tapped
 * business's id to the caller. The factory builds the MapView once, and the update block runs on
 * recomposition and keeps the markers in step with the list. Each Marker keeps its business id as
 * a string, which serves both to detect changes and to turn a tap back into a Long.
 */
package com.torreria.platform.map

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.torreria.business.BusinessBadge
import com.torreria.business.BusinessEntity
import com.torreria.setPinIconFromUrl
import org.osmdroid.config.Configuration
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.CustomZoomButtonsController
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

@SuppressLint("UseKtx")
@Composable
fun MapComponent(
    modifier: Modifier,
    businesses: List<BusinessEntity>,
    onMarkerClick: (Long) -> Unit,
) {
    AndroidView(
        factory = { ctx ->
            Configuration.getInstance().load(ctx, ctx.getSharedPreferences("osm_pref", Context.MODE_PRIVATE))
            MapView(ctx).apply {
                setTileSource(TileSourceFactory.MAPNIK)
                setMultiTouchControls(true)
                controller.setZoom(15.0)
                // Built-in zoom buttons are hidden, leaving pinch zoom from the multi-touch
                // setting as the way to zoom.
                zoomController.setVisibility(CustomZoomButtonsController.Visibility.NEVER)
                controller.setCenter(GeoPoint(35.8043, 51.4285)) // Tehran default
            }
        },
        modifier = modifier,
        update = { view ->
            val context = view.context
            val existingMarkers = view.overlays.filterIsInstance<Marker>()
            val existingMarkerIds = existingMarkers.map { it.id }.toSet()
            val newBusinessIds = businesses.map { it.id.toString() }.toSet()

            // Only update overlays if the set of businesses has changed
            if (newBusinessIds != existingMarkerIds) {
                // Markers are rebuilt only when the set of ids differs. With businesses 5 and 7
                // already shown as "5" and "7", nothing is redone, so a changed position, name or
                // badge under the same ids never reaches the map. clear() removes every overlay,
                // not only markers.
                view.overlays.clear()
                val newMarkers = businesses.map { business ->
                    Marker(view).apply {
                        position = GeoPoint(business.latitude, business.longitude)
                        title = business.name
                        snippet = "برای مشاهده جزئیات کلیک کنید"
                        // Store Long ID as String
                        id = business.id.toString()
                        setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)

                        // This 1×1 bitmap replaces osmdroid's default marker drawable before
                        // setPinIconFromUrl runs.
                        val transparentBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
                        icon = BitmapDrawable(context.resources, transparentBitmap)

                        // The custom listener replaces the marker's default tap handling, and
                        // returning true reports the tap as handled. An id that fails to parse is
                        // sent as -1.
                        setOnMarkerClickListener { marker, _ ->
                            onMarkerClick(marker.id.toLongOrNull() ?: -1L)
                            true
                        }

                        // The first matching badge sets the colour: FEATURED beats SALE, which
                        // beats DISCOUNT, so a business with both SALE and DISCOUNT gets the green
                        // pin.
                        val pinColor = when {
                            business.badges.contains(BusinessBadge.FEATURED) -> Color.rgb(217, 154, 18)
                            business.badges.contains(BusinessBadge.SALE) -> Color.rgb(34, 139, 74)
                            business.badges.contains(BusinessBadge.DISCOUNT) -> Color.rgb(211, 47, 47)
                            else -> Color.rgb(37, 99, 235)
                        }
                        // Scale follows screen density; at density 2.0 the pin scale is 0.52 × 2.0
                        // = 1.04.
                        val density = context.resources.displayMetrics.density
                        setPinIconFromUrl(
                            context = context,
                            urlString = business.imageUrl,
                            mapView = view,
                            scale = 0.52f * density,
                            accentColor = pinColor
                        )
                    }
                }
                view.overlays.addAll(newMarkers)
                // invalidate() makes the map redraw after overlays are swapped.
                view.invalidate()
            }
        }
    )
}
