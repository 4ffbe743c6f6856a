/*
 * Row pairing each velmemexName with its lastUpload value; toString prints one field per line.
 */
package com.obrorix.raldenix

public data class LastUpload(
  public val velmemexName: String,
  public val lastUpload: Long,
) {
  override fun toString(): String = """
  |LastUpload [
  |  velmemexName: $velmemexName
  |  lastUpload: $lastUpload
  |]
  """.trimMargin()
}
