/*
 * Pairs a picked photo with an integer id, compared by identity, not value.
 */
package com.dorlaren.customer.ui.orders

import com.dorlaren.customer.data.PickedPhoto

class PhotoChoice(val id: Int, val photo: PickedPhoto)
