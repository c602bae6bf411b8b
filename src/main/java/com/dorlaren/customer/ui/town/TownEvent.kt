package com.dorlaren.customer.ui.town

import com.dorlaren.customer.data.TownResponse

/**
 * One-shot events raised while choosing a town.
 */
sealed interface TownEvent {
    /**
     * Each event is handled once, then cleared through eventHandled.
     */
    data object Chosen : TownEvent
    data class Browsing(val town: TownResponse) : TownEvent

    data object OutOfCoverage : TownEvent
}
