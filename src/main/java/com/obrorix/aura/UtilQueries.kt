/*
 * Gives a Long query for the id of the last inserted row.
 */
package com.obrorix.aura

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface UtilQueries : Transacter {
  public fun lastInsertedId(): Query<Long>
}
