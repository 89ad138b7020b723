package com.gardenor.optimusprime.ui.ticket.stub

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.databinding.FragmentTicketEticketAndFoodBinding
import com.gardenor.optimusprime.ui.common.BaseActivity
import com.gardenor.optimusprime.utils.InjectorUtils

/**
 * Shows one stored e-ticket (its code, seats, screen and showtime) by its booking reference.
 */
class TicketStubActivity : BaseActivity() {

    companion object {
        private const val EXTRA_TICKET = "ticketIdOrBarcode"

        fun newIntent(context: Context, ticketIdOrBarcode: String, fromNotification: Boolean): Intent =
            Intent(context, TicketStubActivity::class.java).putExtra(EXTRA_TICKET, ticketIdOrBarcode)
    }

    private lateinit var binding: FragmentTicketEticketAndFoodBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding = FragmentTicketEticketAndFoodBinding.inflate(layoutInflater)
        binding.lifecycleOwner = this
        binding.lockedTicketIcon.setContent { ticketCard() }
        setContentView(binding.root)

        InjectorUtils.provideRepository(this).getLiveBooking(intent.getStringExtra(EXTRA_TICKET) ?: "").observe(this) { booking ->
            if (booking == null || binding.viewModel != null) return@observe
            val viewModel = EticketTicketFragmentVM(application, booking)
            binding.viewModel = viewModel
            // Google Wallet passes are not available in this app: the request is answered at once
            viewModel.saveOnGooglePay.observe(this) { orderId ->
                if (orderId.isNullOrEmpty()) return@observe
                Toast.makeText(this, R.string.feature_disabled, Toast.LENGTH_SHORT).show()
                viewModel.saveOnGooglePay.value = ""
            }
        }
    }
}
