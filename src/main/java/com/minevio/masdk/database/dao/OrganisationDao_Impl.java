package com.minevio.masdk.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.minevio.masdk.database.DataConverter;
import com.minevio.masdk.domain.Organisation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room-backed implementation of OrganisationDao. Every write and read maps the same sixteen
 * Organisation columns, so a column added to the entity has to be added to the insert, the update,
 * all three readers and the constructor call in the same order.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class OrganisationDao_Impl implements OrganisationDao {
  private final RoomDatabase __db;

  // DataConverter is created here rather than handed in, which is why getRequiredConverters
  // returns an empty list.
  private final DataConverter __dataConverter = new DataConverter();

  private final EntityInsertionAdapter<Organisation> __insertionAdapterOfOrganisation;

  private final EntityDeletionOrUpdateAdapter<Organisation> __deletionAdapterOfOrganisation;

  private final EntityDeletionOrUpdateAdapter<Organisation> __updateAdapterOfOrganisation;

  public OrganisationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOrganisation = new EntityInsertionAdapter<Organisation>(__db) {
      @Override
      protected String createQuery() {
        // INSERT OR REPLACE means a row that clashes with an existing unique key is deleted and
        // the new one written in full. Inserting an organisation that already exists therefore
        // overwrites every column, including nullable ones left null.
        return "INSERT OR REPLACE INTO `Organisation` (`id`,`baseUrl`,`errorMessage`,`lastErrorTime`,`lastSyncTime`,`mobileId`,`name`,`publicKey`,`publicKeyXSalsa`,`publicKeyXSalsaMobile`,`maxSyncTimeMillis`,`role`,`compoundKey`,`registerTime`,`metadata`,`isMobileTrashed`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Organisation value) {
        // Placeholders are 1-based and follow the column list in createQuery exactly. Reordering
        // either side silently writes values into the wrong columns.
        stmt.bindString(1, value.getId());
        stmt.bindString(2, value.getBaseUrl());
        // Nullable fields go through bindNull. The fields bound directly with bindString (id,
        // baseUrl, mobileId, publicKey, publicKeyXSalsa, compoundKey) must be non-null, because
        // binding a null string is rejected.
        if (value.getErrorMessage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getErrorMessage());
        }
        // Dates are stored as Long through DataConverter. A null date becomes a SQL NULL rather
        // than a sentinel number.
        final Long _tmp = __dataConverter.dateToTimestamp(value.getLastErrorTime());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        final Long _tmp_1 = __dataConverter.dateToTimestamp(value.getLastSyncTime());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
        stmt.bindString(6, value.getMobileId());
        if (value.getName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getName());
        }
        stmt.bindString(8, value.getPublicKey());
        stmt.bindString(9, value.getPublicKeyXSalsa());
        if (value.getPublicKeyXSalsaMobile() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPublicKeyXSalsaMobile());
        }
        stmt.bindLong(11, value.getMaxSyncTimeMillis());
        if (value.getRole() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getRole());
        }
        stmt.bindString(13, value.getCompoundKey());
        final Long _tmp_2 = __dataConverter.dateToTimestamp(value.getRegisterTime());
        if (_tmp_2 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, _tmp_2);
        }
        if (value.getMetadata() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getMetadata());
        }
        // SQLite has no boolean type, so the flag is stored as 1 or 0. Readers treat any non-zero
        // value as true.
        final int _tmp_3 = value.isMobileTrashed() ? 1 : 0;
        stmt.bindLong(16, _tmp_3);
      }
    };
    this.__deletionAdapterOfOrganisation = new EntityDeletionOrUpdateAdapter<Organisation>(__db) {
      @Override
      protected String createQuery() {
        // Rows are identified by compoundKey alone. Every other field of the passed object is
        // ignored, and a key with no matching row deletes nothing without failing.
        return "DELETE FROM `Organisation` WHERE `compoundKey` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Organisation value) {
        stmt.bindString(1, value.getCompoundKey());
      }
    };
    this.__updateAdapterOfOrganisation = new EntityDeletionOrUpdateAdapter<Organisation>(__db) {
      @Override
      protected String createQuery() {
        // Column 13 and the WHERE clause both receive compoundKey, so an update can never move a
        // row to a different key. OR ABORT makes a constraint violation throw and undo this
        // statement.
        return "UPDATE OR ABORT `Organisation` SET `id` = ?,`baseUrl` = ?,`errorMessage` = ?,`lastErrorTime` = ?,`lastSyncTime` = ?,`mobileId` = ?,`name` = ?,`publicKey` = ?,`publicKeyXSalsa` = ?,`publicKeyXSalsaMobile` = ?,`maxSyncTimeMillis` = ?,`role` = ?,`compoundKey` = ?,`registerTime` = ?,`metadata` = ?,`isMobileTrashed` = ? WHERE `compoundKey` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Organisation value) {
        stmt.bindString(1, value.getId());
        stmt.bindString(2, value.getBaseUrl());
        if (value.getErrorMessage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getErrorMessage());
        }
        final Long _tmp = __dataConverter.dateToTimestamp(value.getLastErrorTime());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        final Long _tmp_1 = __dataConverter.dateToTimestamp(value.getLastSyncTime());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
        stmt.bindString(6, value.getMobileId());
        if (value.getName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getName());
        }
        stmt.bindString(8, value.getPublicKey());
        stmt.bindString(9, value.getPublicKeyXSalsa());
        if (value.getPublicKeyXSalsaMobile() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPublicKeyXSalsaMobile());
        }
        stmt.bindLong(11, value.getMaxSyncTimeMillis());
        if (value.getRole() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getRole());
        }
        stmt.bindString(13, value.getCompoundKey());
        final Long _tmp_2 = __dataConverter.dateToTimestamp(value.getRegisterTime());
        if (_tmp_2 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, _tmp_2);
        }
        if (value.getMetadata() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getMetadata());
        }
        final int _tmp_3 = value.isMobileTrashed() ? 1 : 0;
        stmt.bindLong(16, _tmp_3);
        // Parameter 17 fills the WHERE clause. If no row has this compoundKey, nothing is updated
        // and no error is raised.
        stmt.bindString(17, value.getCompoundKey());
      }
    };
  }

  // Suspending insert. Passing true runs the callable as a write on the database's transaction
  // path.
  @Override
  public Object insert(final Organisation organisation, final Continuation<? super Unit> __continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // setTransactionSuccessful runs only if the write returned normally. If it throws,
        // endTransaction in the finally block rolls the work back and the exception reaches the
        // caller.
        __db.beginTransaction();
        try {
          __insertionAdapterOfOrganisation.insert(organisation);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, __continuation);
  }

  // Suspending delete by compoundKey, wrapped in its own transaction like insert.
  @Override
  public Object remove(final Organisation organisation, final Continuation<? super Unit> __continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfOrganisation.handle(organisation);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, __continuation);
  }

  // Suspending update. Unlike insert, it never creates a missing row.
  @Override
  public Object save(final Organisation organisation, final Continuation<? super Unit> __continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfOrganisation.handle(organisation);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, __continuation);
  }

  // Returns the organisation whose compoundKey equals organisationKey, or null when none matches.
  @Override
  public Object get(final String organisationKey,
      final Continuation<? super Organisation> __continuation) {
    final String _sql = "SELECT * FROM Organisation WHERE compoundKey= ?";
    // The statement comes from a shared pool and must be released exactly once. The finally block
    // below does that after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, organisationKey);
    // The signal lets cancelling the calling coroutine abort the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Organisation>() {
      @Override
      public Organisation call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before rows are read. A column missing
          // from the table throws here instead of returning wrong data.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfBaseUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "baseUrl");
          final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
          final int _cursorIndexOfLastErrorTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastErrorTime");
          final int _cursorIndexOfLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncTime");
          final int _cursorIndexOfMobileId = CursorUtil.getColumnIndexOrThrow(_cursor, "mobileId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPublicKey = CursorUtil.getColumnIndexOrThrow(_cursor, "publicKey");
          final int _cursorIndexOfPublicKeyXSalsa = CursorUtil.getColumnIndexOrThrow(_cursor, "publicKeyXSalsa");
          final int _cursorIndexOfPublicKeyXSalsaMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "publicKeyXSalsaMobile");
          final int _cursorIndexOfMaxSyncTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSyncTimeMillis");
          final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
          final int _cursorIndexOfCompoundKey = CursorUtil.getColumnIndexOrThrow(_cursor, "compoundKey");
          final int _cursorIndexOfRegisterTime = CursorUtil.getColumnIndexOrThrow(_cursor, "registerTime");
          final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
          final int _cursorIndexOfIsMobileTrashed = CursorUtil.getColumnIndexOrThrow(_cursor, "isMobileTrashed");
          final Organisation _result;
          // Only the first row is read. If several rows shared a compoundKey, the rest would be
          // ignored.
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpBaseUrl;
            _tmpBaseUrl = _cursor.getString(_cursorIndexOfBaseUrl);
            final String _tmpErrorMessage;
            // Each nullable column is checked with isNull first, because reading NULL through
            // getString or getLong would not give a Java null.
            if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
              _tmpErrorMessage = null;
            } else {
              _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
            }
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfLastErrorTime)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfLastErrorTime);
            }
            final Date _tmpLastErrorTime;
            _tmpLastErrorTime = __dataConverter.fromTimestamp(_tmp);
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfLastSyncTime)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfLastSyncTime);
            }
            final Date _tmpLastSyncTime;
            _tmpLastSyncTime = __dataConverter.fromTimestamp(_tmp_1);
            final String _tmpMobileId;
            _tmpMobileId = _cursor.getString(_cursorIndexOfMobileId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpPublicKey;
            _tmpPublicKey = _cursor.getString(_cursorIndexOfPublicKey);
            final String _tmpPublicKeyXSalsa;
            _tmpPublicKeyXSalsa = _cursor.getString(_cursorIndexOfPublicKeyXSalsa);
            final String _tmpPublicKeyXSalsaMobile;
            if (_cursor.isNull(_cursorIndexOfPublicKeyXSalsaMobile)) {
              _tmpPublicKeyXSalsaMobile = null;
            } else {
              _tmpPublicKeyXSalsaMobile = _cursor.getString(_cursorIndexOfPublicKeyXSalsaMobile);
            }
            final long _tmpMaxSyncTimeMillis;
            // maxSyncTimeMillis is a primitive long with no null check, so a NULL in this column
            // would read back as 0.
            _tmpMaxSyncTimeMillis = _cursor.getLong(_cursorIndexOfMaxSyncTimeMillis);
            final String _tmpRole;
            if (_cursor.isNull(_cursorIndexOfRole)) {
              _tmpRole = null;
            } else {
              _tmpRole = _cursor.getString(_cursorIndexOfRole);
            }
            final String _tmpCompoundKey;
            _tmpCompoundKey = _cursor.getString(_cursorIndexOfCompoundKey);
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfRegisterTime)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfRegisterTime);
            }
            final Date _tmpRegisterTime;
            _tmpRegisterTime = __dataConverter.fromTimestamp(_tmp_2);
            final String _tmpMetadata;
            if (_cursor.isNull(_cursorIndexOfMetadata)) {
              _tmpMetadata = null;
            } else {
              _tmpMetadata = _cursor.getString(_cursorIndexOfMetadata);
            }
            final boolean _tmpIsMobileTrashed;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsMobileTrashed);
            // Any non-zero stored value counts as trashed, not just 1.
            _tmpIsMobileTrashed = _tmp_3 != 0;
            // Argument order must match the Organisation constructor. Most of the neighbouring
            // arguments are Strings, so a swap would still compile.
            _result = new Organisation(_tmpId,_tmpBaseUrl,_tmpErrorMessage,_tmpLastErrorTime,_tmpLastSyncTime,_tmpMobileId,_tmpName,_tmpPublicKey,_tmpPublicKeyXSalsa,_tmpPublicKeyXSalsaMobile,_tmpMaxSyncTimeMillis,_tmpRole,_tmpCompoundKey,_tmpRegisterTime,_tmpMetadata,_tmpIsMobileTrashed);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed before the statement is released, on every path including
          // exceptions.
          _cursor.close();
          _statement.release();
        }
      }
    }, __continuation);
  }

  // Returns every organisation in no guaranteed order. An empty table gives an empty list, never
  // null.
  @Override
  public Object getOrganisations(final Continuation<? super List<Organisation>> __continuation) {
    final String _sql = "SELECT * From Organisation";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Organisation>>() {
      @Override
      public List<Organisation> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfBaseUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "baseUrl");
          final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
          final int _cursorIndexOfLastErrorTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastErrorTime");
          final int _cursorIndexOfLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncTime");
          final int _cursorIndexOfMobileId = CursorUtil.getColumnIndexOrThrow(_cursor, "mobileId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPublicKey = CursorUtil.getColumnIndexOrThrow(_cursor, "publicKey");
          final int _cursorIndexOfPublicKeyXSalsa = CursorUtil.getColumnIndexOrThrow(_cursor, "publicKeyXSalsa");
          final int _cursorIndexOfPublicKeyXSalsaMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "publicKeyXSalsaMobile");
          final int _cursorIndexOfMaxSyncTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSyncTimeMillis");
          final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
          final int _cursorIndexOfCompoundKey = CursorUtil.getColumnIndexOrThrow(_cursor, "compoundKey");
          final int _cursorIndexOfRegisterTime = CursorUtil.getColumnIndexOrThrow(_cursor, "registerTime");
          final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
          final int _cursorIndexOfIsMobileTrashed = CursorUtil.getColumnIndexOrThrow(_cursor, "isMobileTrashed");
          // Sized from the row count so the list does not grow while rows are added.
          final List<Organisation> _result = new ArrayList<Organisation>(_cursor.getCount());
          // Rows are mapped exactly as in get. A change to one mapping has to be copied to the
          // other two readers.
          while(_cursor.moveToNext()) {
            final Organisation _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpBaseUrl;
            _tmpBaseUrl = _cursor.getString(_cursorIndexOfBaseUrl);
            final String _tmpErrorMessage;
            if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
              _tmpErrorMessage = null;
            } else {
              _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
            }
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfLastErrorTime)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfLastErrorTime);
            }
            final Date _tmpLastErrorTime;
            _tmpLastErrorTime = __dataConverter.fromTimestamp(_tmp);
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfLastSyncTime)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfLastSyncTime);
            }
            final Date _tmpLastSyncTime;
            _tmpLastSyncTime = __dataConverter.fromTimestamp(_tmp_1);
            final String _tmpMobileId;
            _tmpMobileId = _cursor.getString(_cursorIndexOfMobileId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpPublicKey;
            _tmpPublicKey = _cursor.getString(_cursorIndexOfPublicKey);
            final String _tmpPublicKeyXSalsa;
            _tmpPublicKeyXSalsa = _cursor.getString(_cursorIndexOfPublicKeyXSalsa);
            final String _tmpPublicKeyXSalsaMobile;
            if (_cursor.isNull(_cursorIndexOfPublicKeyXSalsaMobile)) {
              _tmpPublicKeyXSalsaMobile = null;
            } else {
              _tmpPublicKeyXSalsaMobile = _cursor.getString(_cursorIndexOfPublicKeyXSalsaMobile);
            }
            final long _tmpMaxSyncTimeMillis;
            _tmpMaxSyncTimeMillis = _cursor.getLong(_cursorIndexOfMaxSyncTimeMillis);
            final String _tmpRole;
            if (_cursor.isNull(_cursorIndexOfRole)) {
              _tmpRole = null;
            } else {
              _tmpRole = _cursor.getString(_cursorIndexOfRole);
            }
            final String _tmpCompoundKey;
            _tmpCompoundKey = _cursor.getString(_cursorIndexOfCompoundKey);
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfRegisterTime)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfRegisterTime);
            }
            final Date _tmpRegisterTime;
            _tmpRegisterTime = __dataConverter.fromTimestamp(_tmp_2);
            final String _tmpMetadata;
            if (_cursor.isNull(_cursorIndexOfMetadata)) {
              _tmpMetadata = null;
            } else {
              _tmpMetadata = _cursor.getString(_cursorIndexOfMetadata);
            }
            final boolean _tmpIsMobileTrashed;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsMobileTrashed);
            _tmpIsMobileTrashed = _tmp_3 != 0;
            _item = new Organisation(_tmpId,_tmpBaseUrl,_tmpErrorMessage,_tmpLastErrorTime,_tmpLastSyncTime,_tmpMobileId,_tmpName,_tmpPublicKey,_tmpPublicKeyXSalsa,_tmpPublicKeyXSalsaMobile,_tmpMaxSyncTimeMillis,_tmpRole,_tmpCompoundKey,_tmpRegisterTime,_tmpMetadata,_tmpIsMobileTrashed);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, __continuation);
  }

  // Observable form of getOrganisations. The query re-runs whenever the Organisation table is
  // reported as changed, and each run delivers a fresh list.
  @Override
  public LiveData<List<Organisation>> getOrganisationsLd() {
    final String _sql = "SELECT * From Organisation";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Observation is tied only to the Organisation table name. Passing false means the query does
    // not run inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"Organisation"}, false, new Callable<List<Organisation>>() {
      @Override
      public List<Organisation> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfBaseUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "baseUrl");
          final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
          final int _cursorIndexOfLastErrorTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastErrorTime");
          final int _cursorIndexOfLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncTime");
          final int _cursorIndexOfMobileId = CursorUtil.getColumnIndexOrThrow(_cursor, "mobileId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPublicKey = CursorUtil.getColumnIndexOrThrow(_cursor, "publicKey");
          final int _cursorIndexOfPublicKeyXSalsa = CursorUtil.getColumnIndexOrThrow(_cursor, "publicKeyXSalsa");
          final int _cursorIndexOfPublicKeyXSalsaMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "publicKeyXSalsaMobile");
          final int _cursorIndexOfMaxSyncTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSyncTimeMillis");
          final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
          final int _cursorIndexOfCompoundKey = CursorUtil.getColumnIndexOrThrow(_cursor, "compoundKey");
          final int _cursorIndexOfRegisterTime = CursorUtil.getColumnIndexOrThrow(_cursor, "registerTime");
          final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
          final int _cursorIndexOfIsMobileTrashed = CursorUtil.getColumnIndexOrThrow(_cursor, "isMobileTrashed");
          final List<Organisation> _result = new ArrayList<Organisation>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Organisation _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpBaseUrl;
            _tmpBaseUrl = _cursor.getString(_cursorIndexOfBaseUrl);
            final String _tmpErrorMessage;
            if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
              _tmpErrorMessage = null;
            } else {
              _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
            }
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfLastErrorTime)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfLastErrorTime);
            }
            final Date _tmpLastErrorTime;
            _tmpLastErrorTime = __dataConverter.fromTimestamp(_tmp);
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfLastSyncTime)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfLastSyncTime);
            }
            final Date _tmpLastSyncTime;
            _tmpLastSyncTime = __dataConverter.fromTimestamp(_tmp_1);
            final String _tmpMobileId;
            _tmpMobileId = _cursor.getString(_cursorIndexOfMobileId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpPublicKey;
            _tmpPublicKey = _cursor.getString(_cursorIndexOfPublicKey);
            final String _tmpPublicKeyXSalsa;
            _tmpPublicKeyXSalsa = _cursor.getString(_cursorIndexOfPublicKeyXSalsa);
            final String _tmpPublicKeyXSalsaMobile;
            if (_cursor.isNull(_cursorIndexOfPublicKeyXSalsaMobile)) {
              _tmpPublicKeyXSalsaMobile = null;
            } else {
              _tmpPublicKeyXSalsaMobile = _cursor.getString(_cursorIndexOfPublicKeyXSalsaMobile);
            }
            final long _tmpMaxSyncTimeMillis;
            _tmpMaxSyncTimeMillis = _cursor.getLong(_cursorIndexOfMaxSyncTimeMillis);
            final String _tmpRole;
            if (_cursor.isNull(_cursorIndexOfRole)) {
              _tmpRole = null;
            } else {
              _tmpRole = _cursor.getString(_cursorIndexOfRole);
            }
            final String _tmpCompoundKey;
            _tmpCompoundKey = _cursor.getString(_cursorIndexOfCompoundKey);
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfRegisterTime)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfRegisterTime);
            }
            final Date _tmpRegisterTime;
            _tmpRegisterTime = __dataConverter.fromTimestamp(_tmp_2);
            final String _tmpMetadata;
            if (_cursor.isNull(_cursorIndexOfMetadata)) {
              _tmpMetadata = null;
            } else {
              _tmpMetadata = _cursor.getString(_cursorIndexOfMetadata);
            }
            final boolean _tmpIsMobileTrashed;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsMobileTrashed);
            _tmpIsMobileTrashed = _tmp_3 != 0;
            _item = new Organisation(_tmpId,_tmpBaseUrl,_tmpErrorMessage,_tmpLastErrorTime,_tmpLastSyncTime,_tmpMobileId,_tmpName,_tmpPublicKey,_tmpPublicKeyXSalsa,_tmpPublicKeyXSalsaMobile,_tmpMaxSyncTimeMillis,_tmpRole,_tmpCompoundKey,_tmpRegisterTime,_tmpMetadata,_tmpIsMobileTrashed);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here, because the same statement is reused on every re-run
          // of this query.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is returned to the pool only when this callable is finalized, since it
        // stays in use for as long as the LiveData can re-query.
        _statement.release();
      }
    });
  }

  // Reports that no externally supplied type converters are needed, because the one DataConverter
  // in use is created in this class.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
