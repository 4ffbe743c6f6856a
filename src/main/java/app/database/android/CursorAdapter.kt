/*
 * Wraps an Android Cursor as a SqlDelight SqlCursor, so generated query code reads rows through
 * the platform cursor.
 */
package app.database.android

import android.database.Cursor

import com.squareup.sqldelight.db.SqlCursor

class CursorAdapter(val cursor: Cursor) : SqlCursor {
    override fun close() = cursor.close()

    /**
     * Each getter checks isNull first, so a SQL NULL column comes back as Kotlin null and never as
     * a typed default.
     */
    override fun getBytes(index: Int): ByteArray? =
            if (cursor.isNull(index)) null else cursor.getBlob(index)

    override fun getDouble(index: Int): Double? =
            if (cursor.isNull(index)) null else cursor.getDouble(index)

    override fun getLong(index: Int): Long? =
            if (cursor.isNull(index)) null else cursor.getLong(index)

    override fun getString(index: Int): String? =
            if (cursor.isNull(index)) null else cursor.getString(index)

    override fun next(): Boolean = cursor.moveToNext()
}
