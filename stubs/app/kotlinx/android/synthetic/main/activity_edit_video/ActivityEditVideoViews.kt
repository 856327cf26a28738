// Stands in for the retired Kotlin Android Extensions synthetic view properties of
// res/layout/activity_edit_video.xml: one property per view the screens use through
// kotlinx.android.synthetic.main.activity_edit_video.*, typed as the layout declares it.
package kotlinx.android.synthetic.main.activity_edit_video

import android.app.Activity
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dralelin.fastslow.motion.speedvideo.R
import com.dralelin.fastslow.motion.speedvideo.widgets.rangeseekbar.RangeSeekBar
import com.dralelin.fastslow.motion.speedvideo.widgets.textviews.TextBlod
import com.dralelin.fastslow.motion.speedvideo.widgets.textviews.TextMedium

/**
 * These properties keep no cache, unlike the extensions' synthetic properties, so every read
 * searches the view tree again; a view that the current layout lacks fails its non-null check and
 * throws, where the real property hands back null.
 */
val Activity.dr_layout: DrawerLayout get() = findViewById(R.id.dr_layout)
val Activity.iv_filter: ImageView get() = findViewById(R.id.iv_filter)
val Activity.iv_frame: ImageView get() = findViewById(R.id.iv_frame)
val Activity.iv_frame_: ImageView get() = findViewById(R.id.iv_frame_)
val Activity.iv_music: ImageView get() = findViewById(R.id.iv_music)
val Activity.iv_trim_: ImageView get() = findViewById(R.id.iv_trim_)
val Activity.layout_ads: RelativeLayout get() = findViewById(R.id.layout_ads)
val Activity.left_drawer: LinearLayout get() = findViewById(R.id.left_drawer)
val Activity.ln_filter: LinearLayout get() = findViewById(R.id.ln_filter)
val Activity.ln_frame: LinearLayout get() = findViewById(R.id.ln_frame)
val Activity.ln_music: LinearLayout get() = findViewById(R.id.ln_music)
val Activity.ln_trim: LinearLayout get() = findViewById(R.id.ln_trim)
val Activity.ln_trim_detail: LinearLayout get() = findViewById(R.id.ln_trim_detail)
val Activity.ls_music: ListView get() = findViewById(R.id.ls_music)
val Activity.rc_filter: RecyclerView get() = findViewById(R.id.rc_filter)
val Activity.sb_seek: RangeSeekBar<Int> get() = findViewById(R.id.sb_seek)
val Activity.tv_add: TextBlod get() = findViewById(R.id.tv_add)
val Activity.tv_end: TextMedium get() = findViewById(R.id.tv_end)
val Activity.tv_filter: TextMedium get() = findViewById(R.id.tv_filter)
val Activity.tv_frame: TextMedium get() = findViewById(R.id.tv_frame)
val Activity.tv_music: TextMedium get() = findViewById(R.id.tv_music)
val Activity.tv_start: TextMedium get() = findViewById(R.id.tv_start)
val Activity.tv_timevideo: TextView get() = findViewById(R.id.tv_timevideo)
val Activity.tv_trim: TextMedium get() = findViewById(R.id.tv_trim)
