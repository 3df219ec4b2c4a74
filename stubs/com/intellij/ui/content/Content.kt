// Stand-in for the host platform: tool window tabs.
package com.intellij.ui.content

import javax.swing.JComponent
import javax.swing.JTabbedPane

class Content internal constructor(val component: JComponent, val displayName: String?)

object ContentFactory {
  fun createContent(component: JComponent, displayName: String?, isLockable: Boolean) = Content(component, displayName)
}

class ContentManager internal constructor() {
  internal val tabs = JTabbedPane()
  private val list = ArrayList<Content>()

  val contents: Array<Content> get() = list.toTypedArray()
  val factory get() = ContentFactory
  val selectedContent: Content? get() = list.getOrNull(tabs.selectedIndex)

  fun addContent(content: Content) {
    list += content
    tabs.addTab(content.displayName, content.component)
  }

  /**
   * The dispose flag is ignored in this stub; the platform disposes the removed content when the
   * flag is true.
   */
  fun removeContent(content: Content, dispose: Boolean) = list.remove(content).also { if (it) tabs.remove(content.component) }

  fun setSelectedContent(content: Content) { tabs.selectedIndex = list.indexOf(content) }

  fun findContent(displayName: String): Content? = list.firstOrNull { it.displayName == displayName }
}
