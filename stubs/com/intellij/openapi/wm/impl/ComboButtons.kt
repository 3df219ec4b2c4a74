// Stand-in for the host platform: toolbar combo buttons.
package com.intellij.openapi.wm.impl

import com.intellij.openapi.actionSystem.*
import com.intellij.openapi.ui.popup.JBPopup
import java.awt.Color
import javax.swing.*

class DefaultToolbarComboButtonModel

/** A flat button; the stand-in keeps the hover colors of the look it does not paint. */
open class ToolbarComboButton(model: DefaultToolbarComboButtonModel) : JButton() {
  var hoverBackground: Color? = null
  var transparentHoverBackground: Color? = null

  init { isContentAreaFilled = false }

  // the stand-in shows the first icon only
  fun setLeftIcons(icons: List<Icon>) { icon = icons.firstOrNull() }
}

abstract class ExpandableComboAction : AnAction(), CustomComponentAction {
  abstract fun createPopup(event: AnActionEvent): JBPopup?

  override fun actionPerformed(e: AnActionEvent) {
    val component = e.inputEvent?.component ?: return
    createPopup(e)?.showUnderneathOf(component)
  }

  override fun createCustomComponent(presentation: Presentation, place: String): JComponent =
    ToolbarComboButton(DefaultToolbarComboButtonModel())

  override fun updateCustomComponent(component: JComponent, presentation: Presentation) {
    component.isEnabled = presentation.isEnabled
  }
}
