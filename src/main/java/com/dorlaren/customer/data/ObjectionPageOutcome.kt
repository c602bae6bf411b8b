package com.dorlaren.customer.data

/**
 * Result of looking up an objection page: either the page was [Found], or there is
 * none ([NotFound]).
 */
sealed interface ObjectionPageOutcome {
    data class Found(val page: ObjectionPageModel) : ObjectionPageOutcome
    /**
     * A data object is one shared instance, with equals and a readable toString.
     */
    data object NotFound : ObjectionPageOutcome
}
