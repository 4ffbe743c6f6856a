package com.obrorix.raldenix.biomarkersclient

import com.obrorix.raldenix.RaldenixDatabase
import com.squareup.sqldelight.db.SqlDriver
import kotlin.reflect.KClass

/**
 * Lets callers write RaldenixDatabase::class.schema or newInstance without naming the Impl
 * class.
 */
public val KClass<RaldenixDatabase>.schema: SqlDriver.Schema
  get() = RaldenixDatabaseImpl.Schema

public fun KClass<RaldenixDatabase>.newInstance(driver: SqlDriver): RaldenixDatabase =
    RaldenixDatabaseImpl(driver)
