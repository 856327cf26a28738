// Stands in for the phone itself: installs, for a test or the start, what Robolectric lacks of it
// (its storage, the media store, cameras); the shadows that src/test/resources/robolectric.properties
// registers do the rest.
package com.dralelin.fastslow.motion.speedvideo.host

import android.provider.MediaStore
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowEnvironment
import java.nio.file.Files

object Host {

    /** reqGlEsVersion of OpenGL ES 2.0. */
    const val GL_ES_2 = 0x20000

    /**
     * One external storage for the whole run, as a phone has: the app fixes its folders (Contants)
     * at their first use, while Robolectric would give each test a new one.
     */
    private val STORAGE = Files.createTempDirectory("storage")

    /** Call in each test (or @Before) before starting a screen: it starts with empty storage. */
    fun install() {
        STORAGE.toFile().listFiles()!!.forEach { it.deleteRecursively() }
        ShadowEnvironment.setExternalStorageDirectory(STORAGE)
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        Cameras.install()
    }
}
