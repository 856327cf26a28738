/*
 * Declares a runtime-retained annotation with no parameters whose companion carries string
 * constants naming video edit operations.
 */
package com.dralelin.fastslow.motion.speedvideo.utils

@Retention(AnnotationRetention.RUNTIME)
annotation class EditorVideo {
    /**
     * The constants are const vals, so they are inlined where used and can serve as annotation
     * arguments or when-branch values.
     */
    companion object {
        const val REVERSE = "reverse"
        const val MOTION = "motion"
        const val FAST = "fast"
        const val SLOW = "slow"
        const val BOOMERAMG = "boomerang"
        const val SCALEVIDEO = "scalevideo"
        const val ADDMUSIC = "addmusic"
        const val COLLECTION = "collection"
        const val MUTEAUDIO = "muteaudio"
        const val ADDFILTER = "addfilter"
        const val ADDFRAME = "addframe"
        const val MOTIONSOUND = "motionsound"
        const val EXTRAFRAME = "extraframe"
    }
}
