// Stand-in for the host platform: forwarded ports.
package com.jetbrains.thinclient.portForwarding

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.codeWithMe.model.portForwardingModel
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rdclient.client.protocol

class ThinClientPortForwardingManager(val portForwardingEnabled: IPropertyView<Boolean>) {
  companion object {
    fun getInstance(session: ClientAppSession) = ThinClientPortForwardingManager(session.protocol.portForwardingModel.enabled)
  }
}
