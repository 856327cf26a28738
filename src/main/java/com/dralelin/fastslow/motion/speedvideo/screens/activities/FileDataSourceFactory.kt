/*
 * Data source factory that returns the one FileDataSource it was built with, so every
 * createDataSource call gets the same instance.
 */
package com.dralelin.fastslow.motion.speedvideo.screens.activities

import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.FileDataSource

internal class FileDataSourceFactory(private val fileDataSource: FileDataSource) : DataSource.Factory {
    override fun createDataSource(): FileDataSource {
        return fileDataSource
    }
}
