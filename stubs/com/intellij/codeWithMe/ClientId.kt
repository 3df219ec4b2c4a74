// Stand-in for the host platform: client ids.
package com.intellij.codeWithMe

data class ClientId(val value: String) {
  companion object {
    val ownerId = ClientId("Host")

    /** Given by the remote host at connect. */
    var currentOrNull: ClientId? = null
      internal set

    /** Before any connection this client is its own owner. */
    val localId get() = currentOrNull ?: ownerId
  }
}
