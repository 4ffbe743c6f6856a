package com.obrorix.raldenix

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface LastUploadQueries : Transacter {
  /**
   * Takes no filter, so it returns every row; pick by velmemexName in the caller.
   */
  public fun getLastUpload(): Query<LastUpload>

  public fun <T : Any> getLastUpload(mapper: (velmemexName: String, lastUpload: Long) -> T):
      Query<T>

  public fun insertLastUpload(velmemexName: String, lastUpload: Long)
}
