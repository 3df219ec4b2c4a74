// Stand-in for the host platform: the tabs of a tool window.
package com.intellij.ui.content

import javax.swing.JComponent
import javax.swing.JTabbedPane

class Content internal constructor(val component: JComponent, val displayName: String?)

object ContentFactory {
  fun getInstance() = this

  fun createContent(component: JComponent, displayName: String?, isLockable: Boolean) = Content(component, displayName)
}

/** Holds the contents as the tabs of [tabs], which the tool window shows. */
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

  fun removeContent(content: Content, dispose: Boolean): Boolean {
    val index = list.indexOf(content)
    if (index < 0) return false
    list.removeAt(index)
    tabs.removeTabAt(index)
    return true
  }

  fun setSelectedContent(content: Content) {
    tabs.selectedIndex = list.indexOf(content)
  }

  fun findContent(displayName: String): Content? = list.firstOrNull { it.displayName == displayName }
}
