// Stand-in for the host platform: client session models.
package com.jetbrains.rdclient.client

import com.intellij.openapi.client.*
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.jetbrains.rd.util.reactive.IPropertyView

internal val projectSessionKey = Key.create<ClientProjectSession>("frontend.project.session")

val ClientAppSession.protocol get() = host.protocol

fun ClientAppSession.isConnected(): IPropertyView<Boolean> = connected

fun ClientProjectSession.getProtocolModel() = appSession.host.solution

fun Project.getFrontendProjectSession() = getUserData(projectSessionKey) ?: error("$name was not opened from a host")
