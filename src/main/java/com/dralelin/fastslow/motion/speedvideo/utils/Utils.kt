/*
 * Gathers stateless helpers: a permission check, opening the store listing, keeping the Contants
 * folders in order, timestamped file names, time and size formatting, bitmap reading and writing,
 * MediaStore cleanup, screen size and video ratio classification. They sit in the companion
 * object, so they are called as Utils.name without an instance. The only chaining is that
 * creatFolder always ends by emptying the temp folder through removeAllFileTemp, which may instead
 * create that folder and its .nomedia file.
 */
package com.dralelin.fastslow.motion.speedvideo.utils

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.WindowManager
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Calendar
import java.util.concurrent.TimeUnit

class Utils {
    companion object {
        /**
         * Sums checkSelfPermission results, where granted is 0 and denied is -1. So 0 means all
         * are granted (also for an empty array), and one denied out of three gives -1.
         */
        fun checkPermission(permissions: Array<String>, context: Context): Int {
            var summ = 0
            for (permission in permissions) {
                summ += ContextCompat.checkSelfPermission(context, permission)
            }
            return summ
        }

        /**
         * Opens the store app's page for this package; if no activity handles the market scheme,
         * the web page for the same package is opened instead.
         */
        fun rateApp_(context: Context) {
            val uri = "market://details?id=" + context.packageName
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.packageName)))
            }

        }

        /**
         * Same lookup as rateApp_, but the flags keep the store page out of the history and open
         * it as a separate document task instead of using FLAG_ACTIVITY_NEW_TASK.
         */
        fun rateApp(context: Context) {
            val uri = "market://details?id=" + context.packageName
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            var flags = Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK

            flags = flags or Intent.FLAG_ACTIVITY_NEW_DOCUMENT

            intent.addFlags(flags)
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.packageName)))
            }

        }

        /**
         * PATHVIDEO is only checked in the branch where PATH itself had to be made, and the temp
         * folder is emptied on every call.
         */
        @Throws(IOException::class)
        fun creatFolder() {
            val folder = File(Contants.PATH)

            if (!folder.exists()) {
                folder.mkdirs()
                val folderVideo = File(Contants.PATHVIDEO)
                if (!folderVideo.exists()) {
                    folderVideo.mkdirs()
                }

            }

            removeAllFileTemp()

        }

        /**
         * Creates the empty .nomedia marker that keeps the media scanner out of the temp folder.
         * An existing file is left alone, and a missing folder makes createNewFile throw.
         */
        @Throws(IOException::class)
        fun createFileNomedia() {
            File(Contants.PATHTEMP, ".nomedia").createNewFile()
        }

        /**
         * Deletes each temp entry except .nomedia; for a directory named .image, its direct
         * children are deleted too, with no deeper descent. A missing temp folder is created with
         * its .nomedia file instead.
         */
        @Throws(IOException::class)
        fun removeAllFileTemp() {
            val folderTemp = File(Contants.PATHTEMP)
            if (folderTemp.exists()) {
                val files = File(Contants.PATHTEMP).listFiles()
                for (i in files.indices) {
                    if (files[i].getName() != ".nomedia") {
                        files[i].delete()
                    }
                    if (files[i].isDirectory && files[i].getName() == ".image") {
                        val fileimages = files[i].listFiles()
                        for (j in fileimages.indices) {
                            fileimages[j].delete()
                        }
                    }

                }
            } else {
                folderTemp.mkdirs()
                Utils.createFileNomedia()
            }

        }

        /**
         * Ensures the folder exists and returns a name only, without creating the file. Path "/a"
         * with type "slow_" at 1000 ms gives "/a/slow_1000.mp4", and two calls in the same
         * millisecond return the same name.
         */
        fun creatFileVideo(path: String, type: String): String {
            val folder = File(path)
            if (!folder.exists()) {
                folder.mkdirs()
            }
            val calendar = Calendar.getInstance()
            val name = type + calendar.timeInMillis + ".mp4"

            return path + "/" + name
        }

        fun creatFileImage(path: String): String {
            val folder = File(path)
            if (!folder.exists()) {
                folder.mkdirs()
            }
            val calendar = Calendar.getInstance()
            val name = "imageTemp_" + calendar.timeInMillis + ".jpg"
            return path + "/" + name
        }

        /**
         * Turns a count of seconds into hh:mm:ss, so 3725 gives 01:02:05; hours past 99 simply
         * take more digits.
         */
        fun getTime(time: Int): String {
            val hours = time / 3600
            val remainder = time % 3600
            val minute = remainder / 60
            val seconds = remainder % 60
            return String.format("%02d", hours) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", seconds)
        }

        /**
         * Divides by 1024000 and keeps one decimal, so 2048000 bytes gives 2.0MB; the decimal
         * separator follows the default locale.
         */
        fun sizeMB(byte: Long): String {
            return String.format("%.1f", byte.toFloat() / 1024000) + "MB"
        }

        /**
         * duration is in milliseconds and n must be "hh:mm:ss". The result is n as a percent of
         * duration, so 120000 with "00:01:00" gives 50. A zero duration makes the percent infinite
         * and returns Int.MAX_VALUE. Fewer than three fields throws.
         */
        fun percentOfDuration(duration: Int, n: String): Int {
            val durationSeconds = duration / 1000f
            // dropLastWhile drops trailing empty fields, so a trailing colon adds no fourth field;
            // only the first three fields are read.
            val time = n.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val seconds = time[0].toFloat() * 3600 + time[1].toFloat() * 60 + time[2].toFloat()
            val percent = seconds / durationSeconds * 100
            Log.d("DDURATION", duration.toString() + "\t" + seconds + "\t" + percent)
            return percent.toInt()
        }

        /**
         * Each field is what remains after the larger units are taken out, so 3723000 ms gives
         * 01:02:03; zero gives an empty string, not 00:00:00.
         */
        fun MMStohhmmss(duration: Long): String {
            var hhmmss = ""
            if (duration == 0L) {
                return ""
            }
            hhmmss = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(duration), TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)), TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)))
            return hhmmss
        }

        /**
         * Always writes PNG whatever the filename's extension, and PNG ignores the quality value.
         * Failures are printed, not thrown, and the stream is closed in every case.
         */
        fun saveBitmapToFile(bmp: Bitmap, filename: String) {
            var out: FileOutputStream? = null

            try {
                out = FileOutputStream(filename)

                bmp.compress(Bitmap.CompressFormat.PNG, 100, out)

            } catch (e: Exception) {
                e.printStackTrace()

            } finally {
                try {
                    if (out != null) {
                        out.close()
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }

        /**
         * Removes MediaStore rows whose DATA equals the canonical path, using the absolute path
         * when the canonical one can't be resolved. A second delete with the absolute path runs
         * only when nothing was removed and the two paths differ.
         */
        fun deleteFileFromMediaStore(contentResolver: ContentResolver, file: File) {

            var canonicalPath: String
            try {
                canonicalPath = file.canonicalPath
            } catch (e: IOException) {
                canonicalPath = file.absolutePath
            }

            val uri = MediaStore.Files.getContentUri("external")
            val result = contentResolver.delete(uri,
                    MediaStore.Files.FileColumns.DATA + "=?", arrayOf(canonicalPath))

            if (result == 0) {
                val absolutePath: String = file.getAbsolutePath()
                if (absolutePath != canonicalPath) {
                    contentResolver.delete(uri,
                            MediaStore.Files.FileColumns.DATA + "=?", arrayOf(absolutePath))
                }
            }

        }

        /**
         * Reads the display size with getRealSize from API 17 (decorations included), getSize from
         * 13, and width/height before that. Outside portrait the sides are swapped, so a display
         * reporting 1080x1920 upright and 1920x1080 sideways gives 1080 both times.
         */
        @SuppressLint("NewApi")
        fun getWidthScreen(context: Context): Int {
            val orientation = context.getResources().getConfiguration().orientation
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = wm.defaultDisplay

            val widthScreen: Int
            val heightScreen: Int
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                val size = Point()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    display.getRealSize(size)
                    widthScreen = size.x
                    heightScreen = size.y
                } else {
                    display.getSize(size)
                    widthScreen = size.x
                    heightScreen = size.y
                }
            } else {
                widthScreen = display.width
                heightScreen = display.height
            }
            return getWidth(widthScreen, heightScreen, orientation)
        }

        @SuppressLint("NewApi")
        fun getHeightScreen(context: Context): Int {
            val orientation = context.getResources().getConfiguration().orientation
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = wm.defaultDisplay

            val widthScreen: Int
            val heightScreen: Int
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                val size = Point()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    display.getRealSize(size)
                    widthScreen = size.x
                    heightScreen = size.y
                } else {
                    display.getSize(size)
                    widthScreen = size.x
                    heightScreen = size.y
                }
            } else {
                widthScreen = display.width
                heightScreen = display.height
            }
            return getHeight(widthScreen, heightScreen, orientation)
        }

        private fun getHeight(widthScreen: Int, heightScreen: Int, orientation: Int): Int {
            return if (orientation == Configuration.ORIENTATION_PORTRAIT) heightScreen else widthScreen
        }

        private fun getWidth(widthScreen: Int, heightScreen: Int, orientation: Int): Int {
            return if (orientation == Configuration.ORIENTATION_PORTRAIT) widthScreen else heightScreen
        }

        /**
         * Returns null both when decodeFile can't decode the path and when it throws.
         */
        fun getBitmapFromLocalPath(path: String): Bitmap? {
            try {
                return BitmapFactory.decodeFile(path)
            } catch (e: Exception) {
            }
            return null
        }


        /**
         * Builds the album art Uri from albumId; a non-numeric id makes toInt throw
         * NumberFormatException, which isn't caught. Missing artwork gives null, and the stream is
         * closed either way.
         */
        fun getImageAudio(context: Context, albumId: String): Bitmap? {
            val sArtworkUri = Uri.parse("content://media/external/audio/albumart")
            val albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumId.toInt().toLong())
            val cr = context.contentResolver
            var inputStream: InputStream? = null
            try {
                inputStream = cr.openInputStream(albumArtUri)
                return BitmapFactory.decodeStream(inputStream)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } finally {
                inputStream?.close()
            }

            return null
        }

        /**
         * Bands are closed at the top: up to 0.5625 is 9x16, up to 0.75 is 3x4, up to 1.0 is 1x1,
         * up to about 1.3333 is 4x3, and above that is 16x9. 1080x1920 gives exactly 0.5625, hence
         * 9x16. An h of 0 makes the ratio infinite or NaN, and both fall to 16x9.
         */
        fun detectRatioVideo(w: Int, h: Int): Contants.TypeRatio {

            var ratio = w / h.toFloat()

            if (ratio <= 0.5625f) {
                return Contants.TypeRatio.RATIO9x16
            } else if (ratio > 0.5625 && ratio <= 0.75) {
                return Contants.TypeRatio.RATIO3x4
            } else if (ratio > 0.75f && ratio <= 1.0f) {
                return Contants.TypeRatio.RATIO1x1 // Square
            } else if (ratio > 1.0f && ratio <= 1.33333332f) {
                return Contants.TypeRatio.RATIO4x3
            } else {
                return Contants.TypeRatio.RATIO16x9
            }
        }

        /**
         * The Boolean from renameTo is not passed on, so a caller can't tell whether the move
         * happened.
         */
        fun moveFile(inputPath: String, outputPath: String) {
            val input = File(inputPath)
            val output = File(outputPath)
            input.renameTo(output)
        }


    }
}
