/*
 * Draws a 48 dp circular card filled with the theme's button-text colour, holding a lock icon
 * tinted with the theme's button-background colour. The 8 dp padding leaves the glyph 32 dp of the
 * card.
 */
package com.gardenor.optimusprime.ui.ticket.stub

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Card
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.gardenor.optimusprime.ds.DSTheme

/**
 * Held as a composable lambda value rather than a function, so it can be passed straight into a
 * composable slot or invoked as ticketCard().
 */
val ticketCard: @Composable () -> Unit = {
    Card(
        modifier = Modifier.size(48.dp),
        shape = CircleShape,
        backgroundColor = Color(DSTheme.colors.textButtons),
        content = {
            Icon(
                imageVector = Icons.Filled.Lock,
                contentDescription = "Ticket is locked",
                modifier = Modifier.padding(8.dp),
                tint = Color(DSTheme.colors.bgButtons)
            )
        }
    )
}
