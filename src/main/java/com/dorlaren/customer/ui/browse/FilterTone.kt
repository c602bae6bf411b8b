package com.dorlaren.customer.ui.browse

/** Which colour tone a filter chip uses — the shared default, or one of the semantic accents by meaning. */
enum class FilterTone {
    Default,
    /**
     * Names mirror the open-now, delivers, discount and pickup setters in FilterPanelActions.
     */
    Open,
    Delivers,
    Deal,
    Pickup,
}
