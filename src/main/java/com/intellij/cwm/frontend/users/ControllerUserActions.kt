/*
 * Builds an action that asks a remote control session to remove one user by firing the session's
 * kick signal with that user.
 */
package com.intellij.cwm.frontend.users

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAware
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.codeWithMe.model.RemoteControlSession

fun createKickAction(session: RemoteControlSession, user: RdUserModel): AnAction {

  // The label is read through a supplier, so the bundle message is resolved when shown; DumbAware
  // keeps the action usable during indexing.
  return object : AnAction({ CodeWithMeCommonBundle.message("action.user.kick") },
                           AllIcons.CodeWithMe.CwmKick), DumbAware {
    override fun actionPerformed(e: AnActionEvent) {
      session.kickUser.fire(user)
    }
  }
}
