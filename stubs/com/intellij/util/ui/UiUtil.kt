// Stand-in for the host platform: UI constants and helpers.
package com.intellij.util.ui

import com.intellij.ui.JBColor
import java.awt.*
import javax.swing.*

object JBUI {
  fun emptyInsets() = Insets(0, 0, 0, 0)

  object Borders {
    fun empty() = BorderFactory.createEmptyBorder()
  }

  object CurrentTheme {
    object Tooltip {
      fun borderColor() = JBColor.namedColor("ToolTip.borderColor", Color.GRAY)
    }
  }
}

object UIUtil {
  fun invokeLaterIfNeeded(runnable: Runnable) =
    if (SwingUtilities.isEventDispatchThread()) runnable.run() else SwingUtilities.invokeLater(runnable)

  fun getContextHelpForeground() = JBColor.namedColor("Label.disabledForeground", Color.GRAY)
}

class EmptyIcon private constructor(private val size: Int) : Icon {
  override fun getIconWidth() = size

  override fun getIconHeight() = size

  override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {}

  companion object {
    /**
     * This stub uses the size as given. The platform's EmptyIcon.create scales it to the screen.
     */
    fun create(size: Int) = EmptyIcon(size)
  }
}
