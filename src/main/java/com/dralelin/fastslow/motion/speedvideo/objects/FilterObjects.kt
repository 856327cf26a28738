/*
 * Holds one filter entry for display: a preview path, a selected flag, and optionally an ACV curve
 * path with its Contants.Filter value.
 */
package com.dralelin.fastslow.motion.speedvideo.objects

import com.dralelin.fastslow.motion.speedvideo.utils.Contants

class FilterObjects {
    var filter: Contants.Filter? = null
    var iv_review: String? = null
    var isStatus: Boolean = false
    var pathAcv: String? = null

    /**
     * Leaves pathAcv and filter null, for entries that carry no curve.
     */
    constructor(iv_review: String, status: Boolean) {
        this.iv_review = iv_review
        this.isStatus = status
    }

    constructor(iv_review: String, pathAcv: String, status: Boolean, filter: Contants.Filter) {
        this.iv_review = iv_review
        this.pathAcv = pathAcv
        this.isStatus = status
        this.filter = filter
    }

}
