/*
 * Shows the subclass's port forwarding component as a tab in the plugin's tool window and takes it
 * out again, finding the tab by its localized name. Both calls do nothing while that tool window
 * is absent. The service lifetime ends on dispose, so anything tied to getServiceLifetime ends
 * with this service.
 */
package com.intellij.cwm.plugin.common.portForwarding

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.cwm.plugin.common.toolWindow.CodeWithMeToolWindowManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import javax.swing.JComponent

/** Puts the forwarded ports, [getComponent], in a tab of the plugin's tool window. */
abstract class PortForwardingToolWindowManager(val project: Project) : Disposable {
  private val serviceLifetime = LifetimeDefinition()

  fun getServiceLifetime(): Lifetime = serviceLifetime

  abstract fun getComponent(): JComponent

  fun addPanelToToolWindow() {
    val contents = contentManager() ?: return
    // The name lookup means a repeated call adds no second tab.
    if (contents.findContent(tabName()) == null) contents.addContent(contents.factory.createContent(getComponent(), tabName(), false))
  }

  // not disposed: the same component comes back when forwarding is enabled again
  fun removePanelFromToolWindow() {
    contentManager()?.run { findContent(tabName())?.let { removeContent(it, false) } }
  }

  override fun dispose() = serviceLifetime.terminate()

  private fun contentManager() = CodeWithMeToolWindowManager.getInstance(project).getToolWindow()?.contentManager

  private fun tabName() = CodeWithMeCommonBundle.message("portForwarding.tab.name")
}
