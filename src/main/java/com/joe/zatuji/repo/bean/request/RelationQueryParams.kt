/*
 * Serializes one Related value under the literal key $relatedTo, escaped from templating.
 */
package com.joe.zatuji.repo.bean.request

import com.google.gson.annotations.SerializedName
import com.joe.zatuji.repo.bean.Related

data class RelationQueryParams(
        @SerializedName("\$relatedTo")
        val relate: Related
)
