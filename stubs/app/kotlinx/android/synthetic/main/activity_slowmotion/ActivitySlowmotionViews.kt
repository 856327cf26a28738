// Stands in for the retired Kotlin Android Extensions synthetic view properties of
// res/layout/activity_slowmotion.xml: one property per view the screens use through
// kotlinx.android.synthetic.main.activity_slowmotion.*, typed as the layout declares it.
package kotlinx.android.synthetic.main.activity_slowmotion

import android.app.Activity
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.dralelin.fastslow.motion.speedvideo.R

/**
 * Unlike the extensions, no view is cached, and a missing one throws rather than giving null.
 */
val Activity.iv_play: ImageView get() = findViewById(R.id.iv_play)
val Activity.sb_speed: SeekBar get() = findViewById(R.id.sb_speed)
val Activity.sb_timevideo: SeekBar get() = findViewById(R.id.sb_timevideo)
val Activity.tv_speed: TextView get() = findViewById(R.id.tv_speed)
val Activity.tv_timevideo: TextView get() = findViewById(R.id.tv_timevideo)
