/*
 * Chooses which result list, products or stores, a search view shows.
 */
package com.dorlaren.customer.ui.browse

enum class SearchResultsTab { Products, Stores }
