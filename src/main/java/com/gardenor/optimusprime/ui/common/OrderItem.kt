package com.gardenor.optimusprime.ui.common

/**
 * One line of a food and beverage order, ready to display.
 */
data class OrderItem(val name: String, val quantity: Int, val price: String)
