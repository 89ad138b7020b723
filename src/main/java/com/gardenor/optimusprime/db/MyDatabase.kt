/*
 * Declares the app's one Room database: its 23 tables, the type converters, and 24 DAO accessors
 * that Room implements. Callers get the shared instance with MyDatabase[context] and reach every
 * query through those accessors. MovieDao holds the database and TheaterWithMoviesDao receives it
 * on each call, so one transaction can work on several tables through sibling DAOs.
 */
package com.gardenor.optimusprime.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.gardenor.optimusprime.model.AmountGiftCard
import com.gardenor.optimusprime.model.Attribute
import com.gardenor.optimusprime.model.Booking
import com.gardenor.optimusprime.model.Emergency
import com.gardenor.optimusprime.model.Event
import com.gardenor.optimusprime.model.EventAssociatedMovie
import com.gardenor.optimusprime.model.EventAssociatedShowtime
import com.gardenor.optimusprime.model.EventTheater
import com.gardenor.optimusprime.model.EventType
import com.gardenor.optimusprime.model.Favourite
import com.gardenor.optimusprime.model.GiftCard
import com.gardenor.optimusprime.model.Grouping
import com.gardenor.optimusprime.model.LocationHistory
import com.gardenor.optimusprime.model.Movie
import com.gardenor.optimusprime.model.MovieTheater
import com.gardenor.optimusprime.model.PhotoGallery
import com.gardenor.optimusprime.model.ReceiptLine
import com.gardenor.optimusprime.model.RewardItems
import com.gardenor.optimusprime.model.RewardOrderItem
import com.gardenor.optimusprime.model.Showdate
import com.gardenor.optimusprime.model.Showtime
import com.gardenor.optimusprime.model.Theater
import com.gardenor.optimusprime.model.TheaterAttribute

/**
 * With version 1 and no exported schema, any change to these entities or their columns needs a
 * higher version and a migration, or Room refuses to open an existing file whose schema differs.
 */
@Database(
    entities = [
        Theater::class, Favourite::class, TheaterAttribute::class, Movie::class, MovieTheater::class, PhotoGallery::class,
        Showtime::class, Showdate::class, Attribute::class, Grouping::class, Event::class, EventType::class,
        EventAssociatedMovie::class, EventAssociatedShowtime::class, EventTheater::class, Booking::class, ReceiptLine::class,
        GiftCard::class, AmountGiftCard::class, RewardItems::class, RewardOrderItem::class, LocationHistory::class, Emergency::class
    ],
    version = 1,
    exportSchema = false
)
/**
 * Registered at database level, so the conversions in Converters apply to the fields of every
 * entity listed above and to every DAO parameter.
 */
@TypeConverters(Converters::class)
abstract class MyDatabase : RoomDatabase() {
    abstract fun bookingDao(): BookingDao
    abstract fun receiptLineDao(): ReceiptLineDao
    abstract fun giftCardsDao(): GiftCardsDao
    abstract fun balanceGiftCardDao(): BalanceGiftCardDao
    abstract fun rewardDao(): RewardDao
    abstract fun rewardOrdersDao(): RewardOrdersDao
    abstract fun theaterDao(): TheaterDao
    abstract fun favouriteDao(): FavouriteDao
    abstract fun theaterAttributeDao(): TheaterAttributeDao
    abstract fun movieDao(): MovieDao
    abstract fun photoGalleryDao(): PhotoGalleryDao
    abstract fun showtimeDao(): ShowtimeDao
    abstract fun showdateDao(): ShowdateDao
    abstract fun attributeDao(): AttributeDao
    abstract fun attributeGroupingDao(): AttributeGroupingDao
    abstract fun groupingDao(): GroupingDao
    /**
     * Its methods write one feed across several tables through the database passed to them.
     */
    abstract fun theaterWithMoviesDao(): TheaterWithMoviesDao
    abstract fun eventDao(): EventDao
    abstract fun eventTypesDao(): EventTypesDao
    abstract fun movieAssociatedDao(): MovieAssociatedDao
    abstract fun eventShowtimeDao(): EventShowtimeDao
    abstract fun eventTheaterDao(): EventTheaterDao
    abstract fun emergenciesDao(): EmergenciesDao
    abstract fun locationHistoryDao(): LocationHistoryDao

    companion object {
        /**
         * Volatile makes an instance written inside the lock visible to threads that read it on
         * the fast path without locking.
         */
        @Volatile
        private var instance: MyDatabase? = null

        // Called both as MyDatabase.get(context) and MyDatabase[context]
        operator fun get(context: Context): MyDatabase = instance ?: synchronized(this) {
            // Checked again under the lock so two threads that both found null do not build two
            // databases on the same file; applicationContext keeps the singleton from holding an
            // Activity.
            instance ?: Room.databaseBuilder(context.applicationContext, MyDatabase::class.java, "optimusprime.db")
                .build().also { instance = it }
        }
    }
}
