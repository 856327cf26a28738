/*
 * Callback that reports a command's result text together with a video path.
 */
package com.dralelin.fastslow.motion.speedvideo.interfaces

interface ResultCommand {
    fun resultCommand(result: String, pathvideo: String)
}
