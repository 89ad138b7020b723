package com.gardenor.optimusprime.model

import com.gardenor.optimusprime.api.feed.TicketFeed

// A ticket type on sale for a booking session; price in cents. A data class: it keys the selection maps.
data class SaleTicket(val id: String, val name: String?, val price: Int) {
    constructor(feed: TicketFeed) : this(feed.id, feed.name, feed.price)
}
