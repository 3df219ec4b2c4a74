/*
 * Toolbar action that opens the thin client's session popup, choosing the new-UI or old-UI handler
 * from a shared flag. The same flag picks both the component built for the toolbar and the handler
 * run on click, so both follow one popup style while the flag is unchanged.
 */
package com.intellij.cwm.frontend.toolbar

import com.intellij.cwm.frontend.CodeWithMeFrontendBundle
import com.intellij.cwm.plugin.common.toolbar.CWMPopupHandler
import com.intellij.cwm.plugin.common.toolbar.CWMPopupHandlerOldUI
import com.intellij.cwm.plugin.common.toolbar.CWMShowPopupAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import javax.swing.JComponent

class CWMThinClientShowPopupAction : CWMShowPopupAction() {

  override fun getText(): String = CodeWithMeFrontendBundle.message("action.CWMThinClientShowPopupAction.text")

  override fun getDescription(): String = CodeWithMeFrontendBundle.message("action.CWMThinClientShowPopupAction.description")

  override fun actionPerformed(e: AnActionEvent) {
    // The new-UI branch goes to the thin-client handler, while the old UI uses the common handler.
    if (CWMPopupHandler.showNewStartSessionPopup)
      CWMClientPopupHandlerNewUI.actionPerformed(e)
    else
      CWMPopupHandlerOldUI.actionPerformed(e)
  }
  override fun createCustomComponent(presentation: Presentation, place: String): JComponent {
    // The base component is created but discarded; only the chosen handler's component is
    // returned.
    super.createCustomComponent(presentation, place)
    return if (CWMPopupHandler.showNewStartSessionPopup)
      CWMClientPopupHandlerNewUI.createCustomComponent(this, presentation, place)
    else
      CWMPopupHandlerOldUI.createCustomComponent(this, presentation, place)
  }
}
