/*
 * Checks MainActivity under Robolectric: its start-up work once storage is granted, where each
 * menu button leads, the dialog on back, and the storage request. Host.install runs before each
 * test. start grants both storage permissions to the shadow application before building the
 * activity, so the screen goes straight to its set-up instead of asking. nextStartedActivity
 * removes each intent from the queue, so successive clicks are checked in order.
 */
package com.dralelin.fastslow.motion.speedvideo.screens

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import com.dralelin.fastslow.motion.speedvideo.R
import com.dralelin.fastslow.motion.speedvideo.host.Host
import com.dralelin.fastslow.motion.speedvideo.screens.activities.BoomerangActivity
import com.dralelin.fastslow.motion.speedvideo.screens.activities.ListVideoActivity
import com.dralelin.fastslow.motion.speedvideo.screens.activities.MainActivity
import com.dralelin.fastslow.motion.speedvideo.utils.Contants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * These are the permissions the screen asks for at launch, in the order the request must list
     * them.
     */
    private val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    @Before
    fun setUp() {
        Host.install()
    }

    private fun start(): MainActivity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*storage)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Clicks a button, requires that it open ListVideoActivity, and returns the mode passed in
     * Contants.DATAINTENT.
     */
    private fun mode(activity: MainActivity, button: Int): String? {
        activity.findViewById<View>(button).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ListVideoActivity::class.java.name, intent.component!!.className)
        return intent.getStringExtra(Contants.DATAINTENT)
    }

    @Test
    fun startMakesFoldersAndCopiesFilters() {
        start()
        assertTrue(File(Contants.PATHVIDEO).isDirectory)
        assertTrue(File(Contants.PATHTEMP, ".nomedia").isFile)
        // Sixteen filter files, 0.acv through 15.acv, must each be written with some content.
        for (i in 0..15) assertTrue(File(Contants.PATHFILTER, "$i.acv").length() > 0)
    }

    @Test
    fun menuButtonsStartTheirScreens() {
        val activity = start()
        // Tapping speed shows the panel that holds the fast and slow buttons.
        activity.findViewById<View>(R.id.ln_speed).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ln_slow_fast).visibility)
        assertEquals("fast", mode(activity, R.id.image_fast))
        assertEquals("slow", mode(activity, R.id.image_slow))
        assertEquals("reverse", mode(activity, R.id.ln_reverse))
        assertEquals("collection", mode(activity, R.id.ln_collection))

        activity.findViewById<View>(R.id.ln_boomerang).performClick()
        // Robolectric records a permission request as a started activity with
        // ACTION_REQUEST_PERMISSIONS. That intent is consumed here, and then the request's code 2
        // is read.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).nextStartedActivity.action)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(2, request.requestCode)
        shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(2, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        assertEquals(BoomerangActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // With the permissions now held, a second tap skips the request and passes the boomerang
        // mode straight away.
        activity.findViewById<View>(R.id.ln_boomerang).performClick()
        assertEquals("boomerang", shadowOf(activity).nextStartedActivity.getStringExtra(Contants.DATAINTENT))
    }

    @Test
    fun backShowsRateDialogWhoseCancelFinishes() {
        val activity = start()
        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertFalse(activity.isFinishing)
        // Cancelling the dialog, not the back press itself, is what finishes the screen.
        dialog.findViewById<View>(R.id.tv_cancel).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun storageIsAskedForAndItsDenialFinishes() {
        // The activity is built without start, so storage is not granted and it must ask. No
        // filter folder exists before the answer.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val request = shadowOf(activity).lastRequestedPermission
        assertNotNull(request)
        assertEquals(storage.toList(), request.requestedPermissions.toList())
        assertFalse(File(Contants.PATHFILTER).exists())
        activity.onRequestPermissionsResult(1, storage, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        assertTrue(activity.isFinishing)
    }
}
