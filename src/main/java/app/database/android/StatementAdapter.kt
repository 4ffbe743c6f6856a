/*
 * Wraps a SupportSQLiteStatement as a SqlDelight AndroidStatement so generated code can bind
 * parameters and execute writes; every bind turns a Kotlin null into bindNull.
 */
package app.database.android

import androidx.sqlite.db.SupportSQLiteStatement

import com.squareup.sqldelight.android.AndroidStatement

class StatementAdapter(val statement: SupportSQLiteStatement) : AndroidStatement {
    /**
     * Query execution always throws here, so this adapter serves only statements run through
     * execute, never ones that return rows.
     */
    override fun executeQuery() = throw UnsupportedOperationException()

    override fun bindBytes(index: Int, bytes: ByteArray?) {
        bytes.also {
            if (it == null) statement.bindNull(index) else statement.bindBlob(index, it)
        }
    }

    override fun bindDouble(index: Int, value: Double?) {
        if (value == null) statement.bindNull(index) else statement.bindDouble(index, value)
    }

    override fun bindLong(index: Int, value: Long?) {
        if (value == null) statement.bindNull(index) else statement.bindLong(index, value)
    }

    override fun bindString(index: Int, value: String?) {
        if (value == null) statement.bindNull(index) else statement.bindString(index, value)
    }

    override fun close() = statement.close()

    override fun execute() {
            statement.execute()
    }
}
