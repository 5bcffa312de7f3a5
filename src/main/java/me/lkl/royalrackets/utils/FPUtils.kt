/*
 * Captures a view as a bitmap and saves a bitmap as a PNG in the app cache, returning a content
 * URI from FileProvider; the methods share no state, so a capture can be passed to saveImage.
 */
package me.lkl.royalrackets.utils

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class FPUtils {

    fun getScreenShot(screenView: View): Bitmap {
        screenView.isDrawingCacheEnabled = true
        val bitmap = Bitmap.createBitmap(screenView.drawingCache)
        screenView.isDrawingCacheEnabled = false
        return bitmap
    }

    fun saveImage(image: Bitmap, ctx: Context): Uri? {
        var imagePath: Uri? = null
        try {
            val imagesFolder = File(ctx.cacheDir, "images")
            imagesFolder.mkdirs()
            // The name is fixed, so each call overwrites the previous image.
            val file = File(imagesFolder, "shared_image.png")
            FileOutputStream(file).use { stream ->
                image.compress(Bitmap.CompressFormat.PNG, 90, stream)
                stream.flush()
            }
            imagePath = FileProvider.getUriForFile(ctx, "me.lkl.royalrackets.fileprovider", file)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Null when writing the file threw an IOException.
        return imagePath
    }
}
