/*
 * Enumerates the three states a step can take.
 */
package com.dorlaren.customer.ui.orders

internal enum class StepState { Completed, Current, Upcoming }
