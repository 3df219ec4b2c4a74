// Stand-in for the host platform: action presentation decorators.
package com.jetbrains.rdclient.actions.cwm

import com.intellij.openapi.actionSystem.*

interface FrontendPresentationDecorator {
  fun decorate(backendActionId: String, action: AnAction?, event: AnActionEvent)
  fun decorate(action: AnAction?, event: AnActionEvent)
}
