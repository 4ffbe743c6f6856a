package com.obrorix.raldenix

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface UtilQueries : Transacter {
  /**
   * Read it right after insertVelmemexEntry, which returns no id itself.
   */
  public fun lastInsertedId(): Query<Long>
}
