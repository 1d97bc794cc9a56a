/*
 * Room database over six entity tables, with one abstract DAO accessor per table that Room
 * generates. Callers get one shared instance through getInstance, which builds it on first use
 * under a lock on the companion object. The instance opens the file masdk_db, and older files are
 * upgraded one version at a time through the registered migrations up to schema version 14.
 */
package com.minevio.masdk.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.minevio.masdk.database.dao.EventQueueDao
import com.minevio.masdk.database.dao.LocationDao
import com.minevio.masdk.database.dao.OrganisationDao
import com.minevio.masdk.database.dao.OrganisationTrashDao
import com.minevio.masdk.database.dao.ReaderDao
import com.minevio.masdk.database.dao.TokenDao
import com.minevio.masdk.domain.EventQueue
import com.minevio.masdk.domain.Location
import com.minevio.masdk.domain.Organisation
import com.minevio.masdk.domain.OrganisationTrash
import com.minevio.masdk.domain.Reader
import com.minevio.masdk.domain.Token

/**
 * The MASDKDatabase class is a Room database that stores the SDK's data in a SQLite database.
 * It exposes a DAO for each of its tables.
 */
@Database(
    entities = [Token::class, Reader::class, Organisation::class, EventQueue::class, Location::class, OrganisationTrash::class],
    version = 14,
    exportSchema = false
)
/**
 * Registering both converters at database level applies them to every entity and DAO, so Date and
 * Event fields can be stored as columns.
 */
@TypeConverters(DataConverter::class, EventConverter::class)
abstract class MASDKDatabase : RoomDatabase() {
    abstract fun tokenDao(): TokenDao
    abstract fun readerDao(): ReaderDao
    abstract fun organisationDao(): OrganisationDao
    abstract fun organisationTrashDao(): OrganisationTrashDao
    abstract fun eventQueueDao(): EventQueueDao
    abstract fun locationDao(): LocationDao

    companion object {
        /**
         * Volatile makes an instance written by one thread visible to threads that read it outside
         * the lock in getInstance.
         */
        @Volatile
        private var INSTANCE: MASDKDatabase? = null

        fun getInstance(context: Context): MASDKDatabase {
            // if instance is not null, return it, otherwise create it once under the lock.
            return INSTANCE ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both saw null from
                // each building a database.
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }
        }

        private fun buildDatabase(context: Context): MASDKDatabase {
            // applicationContext keeps the singleton from holding a shorter-lived context; an old
            // version with no path in this chain to 14 makes Room fail on open, because no
            // destructive fallback is set.
            return Room.databaseBuilder(
                context.applicationContext,
                MASDKDatabase::class.java,
                "masdk_db"
            )
                .addMigrations(
                    Migrations.MIGRATION_1_2,
                    Migrations.MIGRATION_2_3,
                    Migrations.MIGRATION_3_4,
                    Migrations.MIGRATION_4_5,
                    Migrations.MIGRATION_5_6,
                    Migrations.MIGRATION_6_7,
                    Migrations.MIGRATION_7_8,
                    Migrations.MIGRATION_8_9,
                    Migrations.MIGRATION_9_10,
                    Migrations.MIGRATION_10_11,
                    Migrations.MIGRATION_11_12,
                    Migrations.MIGRATION_12_13,
                    Migrations.MIGRATION_13_14
                )
                .build()
        }
    }
}
