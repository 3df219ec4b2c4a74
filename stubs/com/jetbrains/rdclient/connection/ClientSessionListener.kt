// Stand-in for the host platform: session start listener.
package com.jetbrains.rdclient.connection

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.util.messages.Topic
import com.jetbrains.rd.util.lifetime.Lifetime

interface ClientSessionListener {
  fun projectSessionInitialized(lifetime: Lifetime, session: ClientProjectSession)

  companion object {
    val TOPIC = Topic("client sessions", ClientSessionListener::class.java)
  }
}
