/*
 * Binds the e-ticket layout to the first booking that the repository's live lookup returns, and
 * adds the food layout under it when the booking's barcodes hold a food code. Each layout's view
 * model exposes a save-to-wallet request. A non-empty order id in that request makes the
 * repository fetch a pass token, which goes to the Google Pay client; a failure shows a toast
 * instead.
 */
package com.gardenor.optimusprime.ui.ticket.stub

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.databinding.FragmentTicketEticketAndFoodBinding
import com.gardenor.optimusprime.databinding.FragmentTicketFoodAndBeverageBinding
import com.gardenor.optimusprime.ui.common.BaseActivity
import com.gardenor.optimusprime.utils.BasicStringListener
import com.gardenor.optimusprime.utils.InjectorUtils
import com.gardenor.optimusprime.utils.Utils
import com.gardenor.optimusprime.utils.livedata.SingleLiveEvent
import com.google.android.gms.pay.Pay

/**
 * Shows one stored e-ticket (its code, seats, screen and showtime) by its booking reference,
 * with its food ticket when the booking has food.
 */
class TicketStubActivity : BaseActivity() {

    companion object {
        private const val EXTRA_TICKET = "ticketIdOrBarcode"
        private const val SAVE_TO_GOOGLE_WALLET = 1

        fun newIntent(context: Context, ticketIdOrBarcode: String, fromNotification: Boolean): Intent =
            Intent(context, TicketStubActivity::class.java).putExtra(EXTRA_TICKET, ticketIdOrBarcode)
    }

    private lateinit var binding: FragmentTicketEticketAndFoodBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding = FragmentTicketEticketAndFoodBinding.inflate(layoutInflater)
        // Needed so the layout's LiveData bindings update; without an owner they keep their first
        // values.
        binding.lifecycleOwner = this
        binding.lockedTicketIcon.setContent { ticketCard() }
        setContentView(binding.root)

        // The booking is looked up by the reference from the extra. The live booking can emit
        // again, and the check below binds only the first non-null value, so a later emission
        // builds no second view model and no second food ticket.
        InjectorUtils.provideRepository(this).getLiveBooking(intent.getStringExtra(EXTRA_TICKET) ?: "").observe(this) { booking ->
            if (booking == null || binding.viewModel != null) return@observe
            val viewModel = EticketTicketFragmentVM(application, booking)
            binding.viewModel = viewModel
            saveOnGoogleWallet(viewModel.saveOnGooglePay)
            // A booking with food has its food ticket under the e-ticket
            if (Utils.getFoodBeverageCode(booking.barcodes) != null) {
                val food = FragmentTicketFoodAndBeverageBinding.inflate(layoutInflater, binding.foodTicket, true)
                food.lifecycleOwner = this
                food.viewModel = EticketFoodFragmentVM(application, booking).apply { prepareConcession() }
                saveOnGoogleWallet(food.viewModel!!.saveOnGooglePay)
            }
        }
    }

    // The loader shows while the request holds the order id; the pass token fetched for it goes to Google Wallet
    private fun saveOnGoogleWallet(request: SingleLiveEvent<String>) = request.observe(this) { orderId ->
        if (orderId.isNullOrEmpty()) return@observe
        InjectorUtils.provideRepository(this).getETicketCardForGoogleWallet(orderId, this, null, object : BasicStringListener {
            // The listener may be called off the main thread, so both outcomes switch to it before
            // setting LiveData, calling the Pay client or showing a toast.
            override fun onSuccess(value: String) = runOnUiThread {
                // The observer skips an empty value, so clearing the request does not start
                // another fetch.
                request.value = ""
                Pay.getClient(this@TicketStubActivity).savePassesJwt(value, this@TicketStubActivity, SAVE_TO_GOOGLE_WALLET)
            }

            override fun onFailed() = runOnUiThread {
                request.value = ""
                Toast.makeText(this@TicketStubActivity, R.string.generic_error, Toast.LENGTH_SHORT).show()
            }
        })
    }
}
