// Stand-in for the host platform: client sessions.
package com.intellij.openapi.client

import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.*
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.thinclient.RemoteHost

class ClientAppSession internal constructor(internal val host: RemoteHost, internal val definition: LifetimeDefinition) {
  val lifetime: Lifetime get() = definition
  internal val connected = Property(true)
}

/** A project opened from the host, until the app session or the project ends. */
class ClientProjectSession internal constructor(val project: Project, val appSession: ClientAppSession, val lifetime: Lifetime)
