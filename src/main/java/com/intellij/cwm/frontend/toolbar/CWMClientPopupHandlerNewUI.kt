/*
 * Builds the thin client's new-UI session popup: a red disconnect button and a full-width
 * separator in the middle, the user's list at the bottom, and the company name from the connection
 * status service. The handler is a stateless singleton, so each call makes a new popup object.
 */
package com.intellij.cwm.frontend.toolbar

import com.intellij.cwm.frontend.CodeWithMeFrontendBundle
import com.intellij.cwm.plugin.common.connection.CwmConnectionStatusService
import com.intellij.cwm.plugin.common.toolbar.CWMNewStartSessionPopup
import com.intellij.cwm.plugin.common.toolbar.CWMPopupHandlerNewUI
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.ListSeparator
import com.intellij.ui.GroupHeaderSeparator
import com.intellij.ui.components.panels.Wrapper
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.util.ui.JBUI
import com.jetbrains.thinclient.ui.DisconnectHelper
import javax.swing.JComponent

internal object CWMClientPopupHandlerNewUI : CWMPopupHandlerNewUI {

  override fun createPopup(project: Project, event: AnActionEvent): CWMNewStartSessionPopup {
    return object : CWMNewStartSessionPopup(event) {
      /**
       * Reads the current value of the connection's company name, which may be null.
       */
      override fun getCompanyName(): String? {
        return CwmConnectionStatusService.getInstance().getCompanyName().value
      }

      override fun createMiddlePane(): JComponent {
        return panel {
          row {
            // Clicking disconnects the client; the gaps are given unscaled and padded wider at the
            // sides than above and below.
            createRedButton(CodeWithMeFrontendBundle.message("action.ThinClientDisconnect.text")) {
              DisconnectHelper.disconnect()
            }
              .customize(UnscaledGaps(top = 6, left = 20, bottom = 6, right = 20))
          }
          row {
            GroupHeaderSeparator(JBUI.emptyInsets()).apply {
              hideLine = false
            }
            // The separator is stretched to fill the row, with a small gap above and none below.
            cell(CWMNewStartSessionPopup.createSeparator(ListSeparator(), false))
              .align(Align.FILL)
              .customize(UnscaledGaps(top = 4, bottom = 0))
          }
        }.withMinimumWidth(280)
          .apply { isOpaque = false }
      }

      override fun createBottomPane(): JComponent {
        // Wraps the user list in a panel of its own for the bottom area.
        return Wrapper(getMyUserList())
      }

    }
  }
}
