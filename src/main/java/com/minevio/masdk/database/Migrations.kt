/*
 * Holds the Room migrations that step the on-device SQLite schema from version 1 up to 14, one
 * version per object. Each object is a Migration whose migrate runs raw SQL on the database it is
 * given, and Room runs them in ascending order, so a version-5 database runs 5_6, then 6_7, and on
 * to 13_14. SQLite's ALTER TABLE can't change a column's type, key or foreign key, so those steps
 * build a new table, copy rows across, drop the old table and rename. Some steps drop or recreate
 * tables without copying, which discards their rows.
 */
package com.minevio.masdk.database

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Groups the migration objects and holds no state of its own.
 */
internal class Migrations {
    /**
     * Adds a sync-time limit column, then rebuilds tokens so that it gains a foreign key to
     * Organisation with cascading delete.
     */
    internal object MIGRATION_1_2 : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // The DEFAULT 0 is required because SQLite won't add a NOT NULL column without a
            // default to a table that has rows.
            database.execSQL("ALTER TABLE Organisation ADD COLUMN maxSyncTimeMillis INTEGER NOT NULL DEFAULT 0")

            // A foreign key can't be added with ALTER TABLE, so a new table is created and filled
            // before the old one is dropped; dropping first would lose the rows.
            database.execSQL("CREATE TABLE IF NOT EXISTS `tokens_new` (`id` TEXT NOT NULL, `readerId` TEXT NOT NULL, `created` INTEGER, `modified` INTEGER, `command` TEXT, `validFrom` INTEGER, `validTo` INTEGER, `options` TEXT, `payload` TEXT NOT NULL, `organisationId` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`organisationId`) REFERENCES `Organisation`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
            database.execSQL("INSERT INTO tokens_new (`id`, `readerId`, `created`, `modified`, `command`, `validFrom`, `validTo`, `options`, `payload`, `organisationId`) SELECT `id`, `readerId`, `created`, `modified`, `command`, `validFrom`, `validTo`, `options`, `payload`, `organisationId` FROM tokens")
            database.execSQL("DROP TABLE tokens")
            database.execSQL("ALTER TABLE tokens_new RENAME TO tokens")
            // Dropping the old table also dropped its indexes, so they are created again on the
            // renamed table.
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_tokens_organisationId` ON `tokens` (`organisationId`)")
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_tokens_readerId` ON `tokens` (`readerId`)")
        }
    }

    /**
     * Changes Organisation ids from INTEGER to TEXT and repoints locations and tokens at the TEXT
     * key.
     */
    internal object MIGRATION_2_3 : Migration(2, 3) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `Organisation_new` (`id` TEXT PRIMARY KEY NOT NULL, `baseUrl` TEXT NOT NULL, `errorMessage` TEXT, `lastErrorTime` INTEGER, `lastSyncTime` INTEGER, `mobileId` TEXT NOT NULL, `name` TEXT, `publicKey` TEXT NOT NULL, `maxSyncTimeMillis` INTEGER NOT NULL, `role` TEXT)")
            // The CAST turns each integer id into text, for example 42 becomes '42'.
            database.execSQL("INSERT INTO Organisation_new (`id`, `baseUrl`, `errorMessage`, `lastErrorTime`, `lastSyncTime`, `mobileId`, `name`, `publicKey`, `maxSyncTimeMillis`, `role`) SELECT CAST(`id` AS TEXT), `baseUrl`, `errorMessage`, `lastErrorTime`, `lastSyncTime`, `mobileId`, `name`, `publicKey`, `maxSyncTimeMillis`, `role` FROM Organisation")
            // By this point every row has already been copied into Organisation_new.
            database.execSQL("DELETE FROM Organisation")
            database.execSQL("DROP TABLE Organisation")
            database.execSQL("ALTER TABLE Organisation_new RENAME TO Organisation")

            // Locations rows aren't copied, so the recreated table starts empty.
            database.execSQL("CREATE TABLE IF NOT EXISTS `locations_new` (`id` TEXT NOT NULL, `name` TEXT, `created` INTEGER, `modified` INTEGER, `organisationId` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`organisationId`) REFERENCES `Organisation`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
            database.execSQL("DROP TABLE locations")
            database.execSQL("ALTER TABLE locations_new RENAME TO locations")

            // Tokens rows aren't copied either; this table also starts empty, with a TEXT
            // organisationId.
            database.execSQL("CREATE TABLE IF NOT EXISTS `tokens_new` (`id` TEXT NOT NULL, `readerId` TEXT NOT NULL, `created` INTEGER, `modified` INTEGER, `command` TEXT, `validFrom` INTEGER, `validTo` INTEGER, `options` TEXT, `payload` TEXT NOT NULL, `organisationId` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`organisationId`) REFERENCES `Organisation`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
            database.execSQL("DROP TABLE tokens")
            database.execSQL("ALTER TABLE tokens_new RENAME TO tokens")
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_tokens_organisationId` ON `tokens` (`organisationId`)")
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_tokens_readerId` ON `tokens` (`readerId`)")

            database.execSQL("CREATE INDEX IF NOT EXISTS `index_locations_organisationId` ON `locations` (`organisationId`)")
            // Targets the readers table that already exists, so readers must be present at version
            // 2.
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_readers_locationId` ON `readers` (`locationId`)")
        }
    }

    /**
     * Adds a trash flag that defaults to 0 on existing readers, and a nullable trashed column.
     */
    internal object MIGRATION_3_4 : Migration(3, 4) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE readers ADD COLUMN trash INTEGER NOT NULL DEFAULT 0")
            database.execSQL("ALTER TABLE readers ADD COLUMN trashed INTEGER")
        }
    }

    internal object MIGRATION_4_5 : Migration(4, 5) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // Has no foreign key to Organisation, so rows here aren't removed when an organisation
            // is deleted.
            database.execSQL("CREATE TABLE IF NOT EXISTS `OrganisationTrash` (`id` TEXT NOT NULL, `baseUrl` TEXT NOT NULL, `created` INTEGER NOT NULL, `lastTry` INTEGER NOT NULL, `mobileId` TEXT NOT NULL, `name` TEXT, PRIMARY KEY(`id`))")
        }
    }

    internal object MIGRATION_5_6 : Migration(5, 6) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // Existing tokens get 'AUTO', which satisfies NOT NULL.
            database.execSQL("ALTER TABLE tokens ADD COLUMN interaction TEXT NOT NULL DEFAULT 'AUTO'")
        }
    }

    /**
     * Discards all locations, readers and tokens, then rekeys Organisation on a compound key built
     * from baseUrl and mobileId.
     */
    internal object MIGRATION_6_7 : Migration(6, 7) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("DROP TABLE `locations`")
            database.execSQL("DROP TABLE `readers`")
            database.execSQL("DROP TABLE `tokens`")

            // Renaming first frees the name Organisation for the new table while its rows are
            // still readable.
            database.execSQL("ALTER TABLE `Organisation` RENAME TO `Organisation_temp`")

            database.execSQL("CREATE TABLE IF NOT EXISTS `Organisation` (`id` TEXT NOT NULL, `baseUrl` TEXT NOT NULL, `errorMessage` TEXT, `lastErrorTime` INTEGER, `lastSyncTime` INTEGER, `mobileId` TEXT NOT NULL, `name` TEXT, `publicKey` TEXT NOT NULL, `maxSyncTimeMillis` INTEGER NOT NULL, `role` TEXT, `compoundKey` TEXT NOT NULL, PRIMARY KEY(`compoundKey`))")
            // select * depends on Organisation_temp having the same ten columns, in the same
            // order, as the list above. compoundKey joins baseUrl and mobileId, so 'srvA' and 'm1'
            // give 'srvAm1'. Two rows with the same pair would break the primary key and fail the
            // insert.
            database.execSQL("INSERT INTO `Organisation` (`id`, `baseUrl`, `errorMessage`, `lastErrorTime`, `lastSyncTime`, `mobileId`, `name`, `publicKey`, `maxSyncTimeMillis`, `role`, `compoundKey`) select *, baseUrl || mobileId as compoundKey FROM Organisation_temp")

            database.execSQL("DROP TABLE `Organisation_temp`")

            // Tokens now reference Organisation through organisationKey, and the options column is
            // now named optional.
            database.execSQL("CREATE TABLE IF NOT EXISTS `tokens` (`id` TEXT NOT NULL, `readerId` TEXT NOT NULL, `created` INTEGER, `modified` INTEGER, `command` TEXT, `validFrom` INTEGER, `validTo` INTEGER, `optional` TEXT, `payload` TEXT NOT NULL, `interaction` TEXT NOT NULL, `organisationKey` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`organisationKey`) REFERENCES `Organisation`(`compoundKey`) ON UPDATE NO ACTION ON DELETE CASCADE )")
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_tokens_organisationKey` ON `tokens` (`organisationKey`)")
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_tokens_readerId` ON `tokens` (`readerId`)")

            // readers references locations, which is only created below. SQLite allows that
            // because it checks foreign keys when rows change, not when tables are created.
            database.execSQL("CREATE TABLE IF NOT EXISTS `readers` (`id` TEXT NOT NULL, `created` INTEGER, `locationId` TEXT NOT NULL, `modified` INTEGER, `name` TEXT, `publicKey` TEXT, `trash` INTEGER NOT NULL, `trashed` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`locationId`) REFERENCES `locations`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_readers_id` ON `readers` (`id`)")
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_readers_locationId` ON `readers` (`locationId`)")

            // Locations link to Organisation through compoundKey and are deleted along with it.
            database.execSQL("CREATE TABLE IF NOT EXISTS `locations` (`id` TEXT NOT NULL, `name` TEXT, `created` INTEGER, `modified` INTEGER, `organisationKey` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`organisationKey`) REFERENCES `Organisation`(`compoundKey`) ON UPDATE NO ACTION ON DELETE CASCADE )")
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_locations_organisationKey` ON `locations` (`organisationKey`)")

        }
    }

    internal object MIGRATION_7_8 : Migration(7, 8) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // Nullable with no default, so existing organisations get NULL.
            database.execSQL("ALTER TABLE Organisation ADD COLUMN registerTime INTEGER")
        }
    }

    /**
     * Rebuilds tokens only to make readerId nullable.
     */
    internal object MIGRATION_8_9 : Migration(8, 9) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE `tokens` RENAME TO `tokens_temp`")

            database.execSQL("CREATE TABLE IF NOT EXISTS `tokens` (`id` TEXT NOT NULL, `readerId` TEXT, `created` INTEGER, `modified` INTEGER, `command` TEXT, `validFrom` INTEGER, `validTo` INTEGER, `optional` TEXT, `payload` TEXT NOT NULL, `interaction` TEXT NOT NULL, `organisationKey` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`organisationKey`) REFERENCES `Organisation`(`compoundKey`) ON UPDATE NO ACTION ON DELETE CASCADE )")
            // select * works because 6_7 created tokens with these columns in exactly this order.
            database.execSQL("INSERT INTO `tokens` (`id`, `readerId`, `created`, `modified`, `command`, `validFrom`, `validTo`, `optional`, `payload`, `interaction`, `organisationKey`) select * FROM tokens_temp")

            database.execSQL("DROP TABLE `tokens_temp`")

            // No IF NOT EXISTS is needed here. The old indexes followed the table when it was
            // renamed and were removed when tokens_temp was dropped, so their names are free
            // again.
            database.execSQL("CREATE INDEX `index_tokens_organisationKey` ON `tokens` (`organisationKey`)")
            database.execSQL("CREATE INDEX `index_tokens_readerId` ON `tokens` (`readerId`)")
        }
    }

    internal object MIGRATION_9_10 : Migration(9, 10) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // The default fills existing rows so that the NOT NULL constraint holds.
            database.execSQL("ALTER TABLE Organisation ADD COLUMN publicKeyXSalsa TEXT NOT NULL DEFAULT ''")
            // Existing readers get the type 'SIRIUS'.
            database.execSQL("ALTER TABLE readers ADD COLUMN type TEXT NOT NULL DEFAULT 'SIRIUS' ")
            database.execSQL("ALTER TABLE readers ADD COLUMN serialNumber TEXT")
            // Indexes the new nullable serialNumber column on readers.
            database.execSQL("CREATE INDEX index_readers_serialNumber ON readers (`serialNumber`)")
        }
    }

    internal object MIGRATION_10_11 : Migration(10, 11) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // Nullable column, but existing rows receive the default rather than NULL.
            database.execSQL("ALTER TABLE Organisation ADD COLUMN metadata TEXT DEFAULT ''")
        }
    }

    internal object MIGRATION_11_12 : Migration(11, 12) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // Nullable with no default, so existing rows hold NULL.
            database.execSQL("ALTER TABLE Organisation ADD COLUMN publicKeyXSalsaMobile TEXT")
        }
    }

    internal object MIGRATION_12_13 : Migration(12, 13) {
        /**
         * Holds the same name as the table created below, but the SQL doesn't read it, so renaming
         * the table means changing both.
         */
        internal const val TABLE_NAME = "EventQueue"

        override fun migrate(database: SupportSQLiteDatabase) {
            // Queued events are tied to an organisation's compoundKey and are deleted with that
            // organisation.
            database.execSQL("CREATE TABLE IF NOT EXISTS `EventQueue` (`id` INTEGER NOT NULL, `event` TEXT NOT NULL, `created` INTEGER NOT NULL, `organisationKey` TEXT NOT NULL, `lastError` TEXT, `lastAttempt` INTEGER, PRIMARY KEY(`id`), " +
                    "FOREIGN KEY(`organisationKey`) REFERENCES `Organisation`(`compoundKey`) ON UPDATE NO ACTION ON DELETE CASCADE " +
                    ")"
            )
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_EventQueue_organisationKey` ON `EventQueue` (`organisationKey`)")
        }
    }

    internal object MIGRATION_13_14 : Migration(13, 14) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // Existing organisations start with the flag set to 0.
            database.execSQL("ALTER TABLE Organisation ADD COLUMN isMobileTrashed INTEGER NOT NULL DEFAULT(0)")
        }
    }

}
