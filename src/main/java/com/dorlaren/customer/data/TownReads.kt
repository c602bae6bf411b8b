package com.dorlaren.customer.data

import com.dorlaren.core.network.CursorPage
import com.dorlaren.core.network.readAllPages

suspend fun DorlarenCustomerApi.readAllTowns(regionId: String, language: String? = null): List<TownResponse> =
    readAllPages { cursor ->
        val response = listTowns(regionId, 1000, cursor, language)
        CursorPage(response.items, response.page.next)
    }
