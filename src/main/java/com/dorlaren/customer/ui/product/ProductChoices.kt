package com.dorlaren.customer.ui.product

/**
 * The product page's choice callbacks, handed down to the title row and the pickers: the favorite
 * toggle, the variant pick, a single-choice option pick (field key, option id) and a multi-option
 * toggle.
 */
internal class ProductChoices(
    val toggleFavorite: () -> Unit,
    val selectVariant: (String) -> Unit,
    val selectSingleChoice: (String, String) -> Unit,
    val toggleMultiOption: (String) -> Unit,
)
