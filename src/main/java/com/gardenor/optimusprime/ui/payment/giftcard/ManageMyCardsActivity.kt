/*
 * Lists the saved gift cards in Compose. The repository hands over a live list, the composable
 * observes it as state, and the rows redraw whenever it changes. Each card is a bold name over its
 * number, followed by a divider.
 */
package com.gardenor.optimusprime.ui.payment.giftcard

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.compose.foundation.background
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
import com.gardenor.optimusprime.utils.InjectorUtils

/**
 * The gift cards saved in the app, with their names and numbers.
 */
class ManageMyCardsActivity : BaseActivity() {

    companion object {
        const val REQUEST_ADD_CARD_RESULT = 4201

        /**
         * Takes no extras, so callers pass nothing but a context.
         */
        fun newIntent(context: Context) = Intent(context, ManageMyCardsActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Fetched once here, outside setContent, so recompositions keep observing the same
        // LiveData instead of asking the repository again.
        val cards = InjectorUtils.provideRepository(this).getLiveGiftCards()
        setContentView(ComposeView(this).apply {
            setContent {
                // Starts as an empty list until the first value arrives, so before the cards load
                // the list is blank rather than null.
                val list by cards.observeAsState(emptyList())
                LazyColumn(Modifier.fillMaxSize().background(Color(DSTheme.colors.colorSecondary))) {
                    items(list) { card ->
                        Column(Modifier.fillMaxWidth().padding(16.dp)) {
                            // A card without a title shows an empty bold line, so every row keeps
                            // its two-line shape.
                            Text(card.title ?: "", color = Color(DSTheme.colors.text), fontSize = 16.sp, fontWeight = FontWeight.Bold)
                            Text(card.number, color = Color(DSTheme.colors.text), fontSize = 14.sp)
                        }
                        HorizontalDivider(color = Color(DSTheme.colors.bgColorSecondary))
                    }
                }
            }
        })
    }
}
