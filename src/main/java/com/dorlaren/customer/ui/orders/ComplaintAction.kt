/*
 * Names the four complaint actions: create, message, reopen and withdraw.
 */
package com.dorlaren.customer.ui.orders

enum class ComplaintAction { Create, Message, Reopen, Withdraw }
