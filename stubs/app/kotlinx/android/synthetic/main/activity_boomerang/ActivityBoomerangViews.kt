// Stands in for the retired Kotlin Android Extensions synthetic view properties of
// res/layout/activity_boomerang.xml: one property per view the screens use through
// kotlinx.android.synthetic.main.activity_boomerang.*, typed as the layout declares it.
package kotlinx.android.synthetic.main.activity_boomerang

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dralelin.fastslow.motion.speedvideo.R

/**
 * Each read calls findViewById anew, while Kotlin Android Extensions caches views per activity,
 * and a view absent from the shown layout throws here instead of giving null.
 */
val Activity.fl_contain: FrameLayout get() = findViewById(R.id.fl_contain)
val Activity.iv_16x9: ImageView get() = findViewById(R.id.iv_16x9)
val Activity.iv_1x1: ImageView get() = findViewById(R.id.iv_1x1)
val Activity.iv_3x4: ImageView get() = findViewById(R.id.iv_3x4)
val Activity.iv_4x3: ImageView get() = findViewById(R.id.iv_4x3)
val Activity.iv_9x16: ImageView get() = findViewById(R.id.iv_9x16)
val Activity.iv_filter: ImageView get() = findViewById(R.id.iv_filter)
val Activity.iv_flash: ImageView get() = findViewById(R.id.iv_flash)
val Activity.iv_rato: ImageView get() = findViewById(R.id.iv_rato)
val Activity.iv_record: ImageView get() = findViewById(R.id.iv_record)
val Activity.iv_switch: ImageView get() = findViewById(R.id.iv_switch)
val Activity.ln_ratio: LinearLayout get() = findViewById(R.id.ln_ratio)
val Activity.ln_capturing: LinearLayout get() = findViewById(R.id.ln_capturing)
val Activity.rc_filter: RecyclerView get() = findViewById(R.id.rc_filter)
val Activity.tv_capturing: TextView get() = findViewById(R.id.tv_capturing)
