// Stand-in for QRGen (not served here): only the members this app calls. The QR code is drawn
// with zxing's QRCodeWriter (com.google.zxing:core).
package net.glxn.qrgen.android

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

class QRCode private constructor(private val text: String) {
    private var width = 125
    private var height = 125

    fun withSize(width: Int, height: Int) = apply { this.width = width; this.height = height }

    fun bitmap(): Bitmap {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height)
        val pixels = IntArray(matrix.width * matrix.height) { i ->
            if (matrix.get(i % matrix.width, i / matrix.width)) Color.BLACK else Color.WHITE
        }
        return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    }

    companion object {
        @JvmStatic
        fun from(text: String) = QRCode(text)
    }
}
