/*
 * Lists the stored bookings in Compose, from the repository's live ticket list, and redraws
 * whenever that list changes. Each row shows the movie title over the theater and showtime. A tap
 * opens TicketStubActivity with that booking's reference.
 */
package com.gardenor.optimusprime.ui.ticket

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gardenor.optimusprime.ds.DSTheme
import com.gardenor.optimusprime.ui.common.BaseActivity
import com.gardenor.optimusprime.ui.ticket.stub.TicketStubActivity
import com.gardenor.optimusprime.utils.InjectorUtils

/**
 * Every stored ticket, newest first as stored; a tap opens the e-ticket.
 */
class MyTicketsActivity : BaseActivity() {

    companion object {
        fun newIntent(context: Context) = Intent(context, MyTicketsActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Read once here, outside setContent, so recompositions keep observing the same LiveData.
        val tickets = InjectorUtils.provideRepository(this).liveTickets
        setContentView(ComposeView(this).apply {
            setContent {
                // Empty until the first value arrives, so no row shows before the tickets load.
                val list by tickets.observeAsState(emptyList())
                LazyColumn(Modifier.fillMaxSize().background(Color(DSTheme.colors.colorSecondary))) {
                    // clickable comes before padding in the modifier chain, so the padded area is
                    // part of the tap target. The tap passes the booking reference, with false for
                    // the notification flag.
                    items(list) { booking ->
                        Column(
                            Modifier
                                .fillMaxWidth()
                                .clickable { startActivity(TicketStubActivity.newIntent(this@MyTicketsActivity, booking.bookingReference, false)) }
                                .padding(16.dp)
                        ) {
                            // An untitled booking shows an empty bold line.
                            Text(booking.movieTitle ?: "", color = Color(DSTheme.colors.text), fontSize = 16.sp, fontWeight = FontWeight.Bold)
                            // Theater and showtime share one line, split by a middle dot; a
                            // missing showtime leaves nothing after the dot.
                            Text("${booking.theaterName} · ${booking.showtimeDate ?: ""}", color = Color(DSTheme.colors.text), fontSize = 14.sp)
                        }
                        HorizontalDivider(color = Color(DSTheme.colors.bgColorSecondary))
                    }
                }
            }
        })
    }
}
