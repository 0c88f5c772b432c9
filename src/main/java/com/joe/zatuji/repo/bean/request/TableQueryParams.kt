/*
 * Holds query settings behind IQueryParams, using -1 to mark an unset limit or skip and turning
 * where into JSON through JsonHelper.
 */
package com.joe.zatuji.repo.bean.request

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.joe.zatuji.helper.JsonHelper

data class TableQueryParams(
        val where: Any?,
        val order: String = "updatedAt",
        val limit: Int = -1,
        val skip: Int = -1,
        val include: String? = null
) : IQueryParams {
    /**
     * Both limit and skip must be set; limit 20 with skip -1 gives false.
     */
    override fun hasLimit() = limit != -1 && skip != -1

    override fun include(): String {
        return include ?: ""
    }

    override fun limit() = limit

    override fun order() = order

    override fun skip() = skip

    override fun whereJson(): JsonElement {
        return if (where == null) {
            JsonHelper.toJsonElement(JsonObject())
        } else {
            JsonHelper.toJsonElement(where)
        }
    }
}
