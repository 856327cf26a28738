// Stands in for a phone's media store (the MediaProvider behind content://media): video and audio
// rows for the files in external storage, read when asked, and a row's delete deleting its file.
package com.dralelin.fastslow.motion.speedvideo.host

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File
import java.io.FileNotFoundException

/**
 * Installed under authority "media" (Host.install). It knows content://media/external/video/media,
 * .../audio/media and .../file (each also with a row id appended), and .../audio/albumart/<id>,
 * which has no art. Selections may be null or "<column>=?"; sortOrder null (by _id, as files were
 * found) or "<column> [ASC|DESC]".
 */
class MediaStoreProvider : ContentProvider() {

    companion object {
        /**
         * Only mp4 counts as video and only these four extensions count as audio, while a phone's
         * scanner also lists other containers such as 3gp, mkv or webm.
         */
        val VIDEO = setOf("mp4")
        val AUDIO = setOf("mp3", "m4a", "aac", "wav")
        private val MIME = mapOf("mp4" to "video/mp4", "mp3" to "audio/mpeg", "m4a" to "audio/mp4",
                "aac" to "audio/aac", "wav" to "audio/x-wav")
        private val ALL_COLUMNS = arrayOf(MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.WIDTH,
                MediaStore.Video.Media.HEIGHT, MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ALBUM, MediaStore.Files.FileColumns.MEDIA_TYPE)
    }

    class Row(val id: Long, val file: File, val audio: Boolean)

    // A file keeps its id while it exists; new files get the next one, as a phone's scanner does.
    private val ids = HashMap<String, Long>()
    // Audio files of one folder share an album.
    private val albums = HashMap<String, Long>()

    override fun onCreate(): Boolean = true

    @Synchronized
    override fun query(uri: Uri, projection: Array<String>?, selection: String?,
                       selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        val columns = projection ?: ALL_COLUMNS
        val cursor = MatrixCursor(columns)
        var rows = select(uri, selection, selectionArgs)
        if (!sortOrder.isNullOrBlank()) {
            // Only the first word names a column and the second word only orders it, so a
            // multi-key order is cut short, and an unknown column sorts every row as null instead
            // of raising an SQL error.
            val parts = sortOrder.trim().split(Regex("\\s+"))
            rows = rows.sortedWith(compareBy<Row> { value(parts[0], it) as? Comparable<*> })
            if (parts.size > 1 && parts[1].equals("DESC", true)) rows = rows.reversed()
        }
        for (row in rows) cursor.addRow(columns.map { value(it, row) })
        return cursor
    }

    @Synchronized
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        var count = 0
        for (row in select(uri, selection, selectionArgs)) {
            if (row.file.delete()) count++
        }
        if (count > 0) context?.contentResolver?.notifyChange(uri, null)
        return count
    }

    /**
     * Nothing is added and null comes back, where a phone's media provider inserts the row and
     * returns its URI.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    /**
     * Updates change nothing and report 0 rows, unlike a phone.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun getType(uri: Uri): String? = null

    // No album art is known (Utils.getImageAudio catches this).
    @Throws(FileNotFoundException::class)
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        throw FileNotFoundException("No album art: $uri")
    }

    private fun table(uri: Uri): String {
        val segments = uri.pathSegments
        if (segments.isNotEmpty() && segments[0].startsWith("external")) {
            val table = segments.getOrNull(1) ?: ""
            val part = segments.getOrNull(2) ?: ""
            if (table == "file") return "file"
            if ((table == "video" || table == "audio") && part == "media") return table
            if (table == "audio" && part == "albumart") return "albumart"
        }
        throw IllegalArgumentException("Unknown URL $uri")
    }

    private fun select(uri: Uri, selection: String?, selectionArgs: Array<String>?): List<Row> {
        val table = table(uri)
        if (table == "albumart") return emptyList()
        val id = uri.lastPathSegment?.toLongOrNull()
        var rows = scan().filter {
            (table == "file" || (table == "audio") == it.audio) && (id == null || it.id == id)
        }
        if (!selection.isNullOrBlank()) {
            // Any other selection, such as one with AND or a literal value, throws, where a
            // phone's SQL-backed provider accepts it.
            val match = Regex("\\s*(\\w+)\\s*=\\s*\\?\\s*").matchEntire(selection)
                    ?: throw IllegalArgumentException("Unsupported selection: $selection")
            val column = match.groupValues[1]
            val arg = selectionArgs?.getOrNull(0)
            rows = rows.filter { value(column, it)?.toString() == arg }
        }
        return rows
    }

    /**
     * Every video and audio file in external storage, by id. Like a phone's scanner it skips hidden
     * files and folders and folders holding a .nomedia file.
     */
    private fun scan(): List<Row> {
        val files = ArrayList<File>()
        walk(Environment.getExternalStorageDirectory(), files)
        files.sortWith(compareBy<File>({ it.lastModified() }, { it.path }))
        val rows = ArrayList<Row>()
        for (file in files) {
            // Ids are keyed by path and never dropped, so a file deleted and created again at the
            // same path gets its old id back, where a phone gives a new row a new id.
            val id = ids.getOrPut(file.absolutePath) { ids.size + 1L }
            rows.add(Row(id, file, file.extension.lowercase() in AUDIO))
        }
        rows.sortBy { it.id }
        return rows
    }

    private fun walk(dir: File, files: MutableList<File>) {
        if (File(dir, ".nomedia").exists()) return
        val list = dir.listFiles() ?: return
        for (file in list) {
            if (file.name.startsWith(".")) continue
            val extension = file.extension.lowercase()
            if (file.isDirectory) {
                walk(file, files)
            } else if (extension in VIDEO || extension in AUDIO) {
                files.add(file)
            }
        }
    }

    private fun value(column: String, row: Row): Any? {
        val file = row.file
        return when (column) {
            MediaStore.Video.Media._ID -> row.id
            MediaStore.Video.Media.DATA -> file.absolutePath
            MediaStore.Video.Media.DISPLAY_NAME -> file.name
            MediaStore.Video.Media.TITLE -> file.nameWithoutExtension
            MediaStore.Video.Media.SIZE -> file.length()
            MediaStore.Video.Media.MIME_TYPE -> MIME[file.extension.lowercase()]
            // DATE_ADDED is the file's modification time here; on a phone it is when the scanner
            // added the file.
            MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.DATE_MODIFIED -> file.lastModified() / 1000
            MediaStore.Video.Media.DURATION -> MediaProbe.probe(file)?.durationMs
            MediaStore.Video.Media.WIDTH -> if (row.audio) null else MediaProbe.probe(file)?.width
            MediaStore.Video.Media.HEIGHT -> if (row.audio) null else MediaProbe.probe(file)?.height
            MediaStore.Audio.Media.ALBUM_ID -> if (row.audio) albums.getOrPut(file.parent) { albums.size + 1L } else null
            MediaStore.Audio.Media.ALBUM -> if (row.audio) file.parentFile?.name else null
            MediaStore.Files.FileColumns.MEDIA_TYPE ->
                if (row.audio) MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO else MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
            else -> null
        }
    }
}
