
/*
 * Turns an image URL into a pin-shaped osmdroid marker icon. The image is downloaded and decoded
 * on the IO dispatcher, framed by createLocationPinBitmap and getRoundedBitmap, and set on the
 * marker on the main thread. Decoded bitmaps stay in markerImageCache, keyed by the exact URL
 * string, so later markers with that URL skip the download. The icon appears some time after the
 * call returns.
 */
package com.torreria

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import com.torreria.platform.isDebugBuild
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

/**
 * A concurrent map because IO coroutines read and write it at once; it has no eviction, and two
 * calls for the same uncached URL may both download, with the last put winning.
 */
private val markerImageCache = ConcurrentHashMap<String, Bitmap>()

// تابع اصلی برای بارگذاری و تنظیم آیکون مارکر
fun Marker.setPinIconFromUrl(
    context: Context,
    urlString: String,
    mapView: MapView,
    scale: Float = 1f,
    selected: Boolean = false,
    accentColor: Int = Color.rgb(37, 99, 235),
) {
    CoroutineScope(Dispatchers.IO).launch {
        // بارگذاری تصویر از URL و دانلود آن
        val bitmap = markerImageCache[urlString]
            ?: runCatching {
                // decodeStream yields null for data it cannot decode, and that null, like a thrown
                // error, falls through to the placeholder.
                URL(urlString).openStream().use { BitmapFactory.decodeStream(it) }
            }.onFailure { error ->
                if (isDebugBuild()) Log.e("TorreriaMapMarker", "Failed to load marker image: $urlString", error)
            }.getOrNull()
                // Only successfully decoded images are cached; the placeholder is not
                ?.also { markerImageCache[urlString] = it }
            ?: Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).apply {
                eraseColor(Color.rgb(234, 241, 255))
            }
        // ایجاد پین موقعیت از bitmap بارگذاری شده
        val pinBitmap = createLocationPinBitmap(
            sourceBitmap = bitmap,
            baseScale = scale,
            selected = selected,
            accentColor = accentColor,
        )
        // تنظیم پین موقعیت به عنوان آیکون مارکر
        val drawable = BitmapDrawable(context.resources, pinBitmap)

        withContext(Dispatchers.Main) {
            this@setPinIconFromUrl.icon = drawable
            mapView.invalidate()
        }
    }
}

private fun createLocationPinBitmap(
    sourceBitmap: Bitmap,
    baseScale: Float,
    selected: Boolean,
    accentColor: Int,
): Bitmap {
    // Shapes are drawn on a fixed 104×116 grid that the canvas scales. Selected pins grow by 12%,
    // so scale 1 gives a 116×129 bitmap (116.48 and 129.92 truncated), and coerceAtLeast stops
    // tiny scales from asking for a zero-sized bitmap.
    val scale = if (selected) baseScale * 1.12f else baseScale
    val width = (104f * scale).toInt().coerceAtLeast(1)
    val height = (116f * scale).toInt().coerceAtLeast(1)
    val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(output)
    canvas.scale(scale, scale)
    val paint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
        isDither = true
    }

    val pinColor = if (selected) Color.rgb(124, 58, 237) else accentColor
    // The shadow falls only on the tail and the outer card; it is cleared before the white panel
    // and the image are drawn.
    paint.setShadowLayer(8f, 0f, 4f, Color.argb(45, 15, 23, 42))
    paint.color = pinColor
    paint.style = Paint.Style.FILL
    // The tip sits at x 52, the card's horizontal centre, and the triangle's top edge lies inside
    // the card, which ends at y 94.
    val tail = Path().apply {
        moveTo(41f, 86f)
        lineTo(52f, 108f)
        lineTo(63f, 86f)
        close()
    }
    canvas.drawPath(tail, paint)
    canvas.drawRoundRect(RectF(5f, 5f, 99f, 94f), 24f, 24f, paint)

    paint.clearShadowLayer()
    paint.color = Color.WHITE
    canvas.drawRoundRect(RectF(10f, 10f, 94f, 89f), 19f, 19f, paint)

    // The aspect ratio is not kept. At offset 15 the image spans 15–89 by 15–84, which leaves a
    // 5-unit white margin inside the 10–94 by 10–89 panel.
    val scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, 74, 69, true)
    val roundedBitmap = getRoundedBitmap(scaledBitmap, 14f)
    canvas.drawBitmap(roundedBitmap, 15f, 15f, null)

    return output
}

// تابع کمکی برای گرد کردن گوشه‌های تصویر
private fun getRoundedBitmap(bitmap: Bitmap, cornerRadius: Float): Bitmap {
    val width = bitmap.width
    val height = bitmap.height

    val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(output)
    val paint = Paint().apply { isAntiAlias = true; isFilterBitmap = true }
    val rect = Rect(0, 0, width, height)
    canvas.drawRoundRect(
        RectF(0f, 0f, width.toFloat(), height.toFloat()),
        cornerRadius,
        cornerRadius,
        paint
    )
    // SRC_IN keeps the image only where the rounded rectangle has alpha, so the corners outside
    // the radius become transparent.
    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    canvas.drawBitmap(bitmap, rect, rect, paint)

    return output
}
