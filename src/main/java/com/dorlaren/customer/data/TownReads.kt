/*
 * Lists a region's towns by requesting pages at the maximum town page limit, handing each page's
 * items and next cursor to readAllPages.
 */
package com.dorlaren.customer.data

import com.dorlaren.core.network.CursorPage
import com.dorlaren.core.network.MAX_TOWNS_PAGE_LIMIT
import com.dorlaren.core.network.readAllPages

suspend fun DorlarenCustomerApi.readAllTowns(regionId: String, language: String? = null): List<TownResponse> =
    readAllPages { cursor ->
        val response = listTowns(regionId, MAX_TOWNS_PAGE_LIMIT, cursor, language)
        CursorPage(response.items, response.page.next)
    }
