package com.gardenor.optimusprime.ui.common.views

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import net.glxn.qrgen.android.QRCode

@Composable
fun BarOrQRCodeImage(modifier: Modifier = Modifier, barOrQrcode: String? = null) {
    if (barOrQrcode != null) {
        val barOrQrcodeBitmap = QRCode.from(barOrQrcode).withSize(700, 700).bitmap()
        barOrQrcodeBitmap?.let {
            Image(
                bitmap = barOrQrcodeBitmap.asImageBitmap(),
                contentDescription = "QR or Barre code",
                modifier = modifier
            )
        }
    }
}

fun colorBackAndWhiteColor(source: Bitmap, black: Color, white: Color): Bitmap {
    val imgColored = Bitmap.createBitmap(
        source.width,
        source.height,
        Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(imgColored)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    canvas.drawBitmap(source, 0f, 0f, null)
    // DST_IN keeps the first draw only where the source has alpha, scaling it by that alpha.
    canvas.drawBitmap(source, 0f, 0f, paint)
    paint.xfermode = null
    return imgColored
}

// Lays the items out in rows of columnCount cells; the last row is padded with spacers.
fun <T> LazyListScope.gridItems(
    data: List<T>,
    columnCount: Int,
    modifier: Modifier,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
    itemContent: @Composable BoxScope.(item: T) -> Unit
) {
    // Ceiling division, e.g. 7 items in 3 columns gives 1 + 6/3 = 3 rows. The empty check is
    // needed because (0 - 1) / columnCount truncates to 0, which would yield one blank row.
    // columnCount must be positive once data is non-empty.
    val rowCount = if (data.isEmpty()) 0 else 1 + (data.size - 1) / columnCount
    items(rowCount, key = { it }) { rowIndex ->
        Row(
            modifier = modifier,
            horizontalArrangement = horizontalArrangement,
            verticalAlignment = Alignment.Top
        ) {
            for (columnIndex in 0 until columnCount) {
                val itemIndex = rowIndex * columnCount + columnIndex
                if (itemIndex < data.size) {
                    Box(Modifier.weight(1f, fill = true), propagateMinConstraints = true) {
                        itemContent(data[itemIndex])
                    }
                } else {
                    // Padding cells take the same weight, so the last row's items stay as wide as
                    // those in full rows.
                    Spacer(Modifier.weight(1f, fill = true))
                }
            }
        }
    }
}
