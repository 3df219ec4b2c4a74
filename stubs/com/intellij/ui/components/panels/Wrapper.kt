// Stand-in for the host platform: a swappable one-component panel.
package com.intellij.ui.components.panels

import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

open class Wrapper(content: JComponent? = null) : JPanel(BorderLayout()) {
  init { setContent(content) }

  fun setContent(content: JComponent?) {
    removeAll()
    content?.let { add(it) }
    revalidate()
    repaint()
  }
}
