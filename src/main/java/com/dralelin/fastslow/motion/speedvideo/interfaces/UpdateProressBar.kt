/*
 * Callback that delivers a progress value as a string for display.
 */
package com.dralelin.fastslow.motion.speedvideo.interfaces

interface UpdateProressBar {
    fun updateProress(pt: String)
}
