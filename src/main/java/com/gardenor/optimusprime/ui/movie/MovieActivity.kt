/*
 * Shows a movie page in the data-bound fragment_movie layout. The movie comes either straight from
 * a movie id extra or from an id the repository resolves from an internal code. show creates a
 * MovieFragmentVM directly, binds it, copies the movie title into the window title and feeds the
 * showtimes into a RecyclerView adapter. The view model is built here, not through a
 * ViewModelProvider. Each creation of the activity therefore makes a new one, and that one starts
 * its own fetch.
 */
package com.gardenor.optimusprime.ui.movie

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gardenor.optimusprime.databinding.FragmentMovieBinding
import com.gardenor.optimusprime.ds.DSTheme
import com.gardenor.optimusprime.model.Showtime
import com.gardenor.optimusprime.ui.common.BaseActivity
import com.gardenor.optimusprime.ui.common.ShowtimeButtonVM
import com.gardenor.optimusprime.utils.IdListener
import com.gardenor.optimusprime.utils.InjectorUtils

/**
 * The movie page (fragment_movie), opened by movie id or by the movie's internal code.
 */
class MovieActivity : BaseActivity() {

    companion object {
        private const val EXTRA_MOVIE_ID = "movieId"
        private const val EXTRA_INTERNAL_CODE = "internalCode"
        private const val EXTRA_OPEN_SHOWTIMES = "openShowtimes"

        /**
         * Carries the movie id and whether the page opens on the showtimes tab. onCreate checks
         * the id extra first.
         */
        fun newIntent(activity: Activity, movieId: String, openShowtimes: Boolean): Intent =
            Intent(activity, MovieActivity::class.java)
                .putExtra(EXTRA_MOVIE_ID, movieId)
                .putExtra(EXTRA_OPEN_SHOWTIMES, openShowtimes)

        /**
         * Sets only the internal code, so onCreate takes the lookup path.
         */
        fun newIntentWithExternalId(context: Context, internalCode: String): Intent =
            Intent(context, MovieActivity::class.java).putExtra(EXTRA_INTERNAL_CODE, internalCode)
    }

    /**
     * Assigned in onCreate before show runs. Every later use goes through show.
     */
    private lateinit var binding: FragmentMovieBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FragmentMovieBinding.inflate(layoutInflater)
        // Lets the layout's LiveData bindings observe with this activity's lifecycle.
        binding.lifecycleOwner = this
        setContentView(binding.root)
        val movieId = intent.getStringExtra(EXTRA_MOVIE_ID)
        // With neither extra present, an empty internal code is sent to the lookup.
        if (movieId != null) {
            show(movieId)
        } else {
            // The internal code is first resolved to the movie id by the server
            InjectorUtils.provideRepository(this).fetchSingleInternalMovie(
                this, intent.getStringExtra(EXTRA_INTERNAL_CODE) ?: "", object : IdListener {
                    // Both results are posted back with runOnUiThread before any view is touched.
                    override fun ongetId(id: String) {
                        runOnUiThread { show(id) }
                    }

                    // A failed lookup closes the activity, since there is no id to show.
                    override fun onFailed() {
                        runOnUiThread { finish() }
                    }
                })
        }
    }

    private fun show(movieId: String) {
        // The flag defaults to false, so the internal-code path always opens on the details tab.
        val viewModel = MovieFragmentVM(application, movieId, intent.getBooleanExtra(EXTRA_OPEN_SHOWTIMES, false))
        binding.viewModel = viewModel
        // A null movie sets a null title.
        viewModel.movie.observe(this) { title = it?.title }
        val adapter = ShowtimesAdapter()
        binding.showtimesRecycler.layoutManager = LinearLayoutManager(this)
        binding.showtimesRecycler.adapter = adapter
        // A null showtimes list is shown as no rows.
        viewModel.showtimes.observe(this) { adapter.update(it.orEmpty()) }
    }

    // One row per showtime: its start time; a tap opens the booking page when it can be booked
    private inner class ShowtimesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Replaced as a whole on update. notifyDataSetChanged redraws every row because no diff is
         * computed.
         */
        private var showtimes: List<Showtime> = emptyList()

        fun update(list: List<Showtime>) {
            showtimes = list
            notifyDataSetChanged()
        }

        override fun getItemCount() = showtimes.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Converts 16 dp to pixels. At density 2.0 this gives 32 px on each side.
            val padding = (16 * resources.displayMetrics.density).toInt()
            // Each row is a plain TextView built in code, which lets onBindViewHolder cast
            // itemView back to TextView.
            return object : RecyclerView.ViewHolder(TextView(this@MovieActivity).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setPadding(padding, padding, padding, padding)
                setTextColor(DSTheme.colors.text)
                textSize = 16f
            }) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // A new ShowtimeButtonVM is made on each bind. isClickable is checked at tap time, and
            // the tap does nothing when it is false.
            val vm = ShowtimeButtonVM(showtimes[position], this@MovieActivity)
            (holder.itemView as TextView).text = vm.getTime()
            holder.itemView.setOnClickListener { if (vm.isClickable()) vm.openBookingTunnel() }
        }
    }
}
