/*
 * When a project session starts, takes the protocol user model and binds it into the project's
 * UserManager, which must be a ThinClientUserManager or the cast throws ClassCastException.
 */
package com.intellij.cwm.frontend.users

import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.openapi.client.ClientProjectSession
import com.jetbrains.codeWithMe.model.userModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.client.getProtocolModel
import com.jetbrains.rdclient.connection.ClientSessionListener

class ThinClientUserManagerSessionListener : ClientSessionListener {
  override fun projectSessionInitialized(lifetime: Lifetime, session: ClientProjectSession) {
    val userModel = session.getProtocolModel().userModel
    (UserManager.getInstance(session.project) as ThinClientUserManager).bindWithModel(userModel)
  }
}
