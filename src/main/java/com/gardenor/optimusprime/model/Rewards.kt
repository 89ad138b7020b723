package com.gardenor.optimusprime.model

import androidx.fragment.app.Fragment
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.gardenor.optimusprime.api.feed.RewardOrderFeed
import com.gardenor.optimusprime.utils.UserManager

/**
 * A reward of the loyalty program, stored as the API sends it. canReferenceWinned tells whether
 * the member can get it now.
 */
@Entity(tableName = "reward")
data class RewardItems(
    var name: String = "",
    var subname: String = "",
    var displayName: String = "",
    var img: String? = null,
    var pointsCost: Double = 0.0,
    var alwaysActive: Boolean = false,
    var canReferenceWinned: Boolean = false,
    @Embedded(prefix = "entitlement_") var entitlement: Entitlement? = null
) {
    @PrimaryKey(autoGenerate = true)
    var uid: Long = 0

    // A reward is won when it is always active, already available, or affordable with the points
    fun updateAlreadyWinned(fragment: Fragment) {
        val points = UserManager(fragment.requireContext()).getProfile()?.points ?: 0
        canReferenceWinned = alwaysActive || (entitlement?.currentlyAvailable ?: 0) > 0 || points >= pointsCost
    }
}

data class Entitlement(var currentlyAvailable: Int? = null)

class RewardsDetails(val rewardItems: List<RewardItems>?)

// An order of the member's transaction history; paidAmount is in the currency unit
@Entity(tableName = "reward_order")
data class RewardOrderItem(@PrimaryKey val id: String, val description: String?, val date: String?, val paidAmount: Double?) {
    @Ignore
    constructor(feed: RewardOrderFeed) : this(feed.id, feed.description, feed.date, feed.paidAmount)
}
