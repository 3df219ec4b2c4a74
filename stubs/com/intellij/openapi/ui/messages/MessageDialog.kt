// Stand-in for the host platform: message dialogs.
package com.intellij.openapi.ui.messages

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.dialogAction
import javax.swing.Icon
import javax.swing.JLabel

/** Option i's button closes it with exit code i (no default button). */
open class MessageDialog(
  project: Project?,
  private val message: String,
  title: String,
  options: Array<String>,
  defaultIndex: Int,
  private val icon: Icon?,
  canBeParent: Boolean,
) : DialogWrapper(project) {
  private val actions = options.mapIndexed { i, option -> dialogAction(option) { close(i) } }.toTypedArray()

  init {
    this.title = title
    init()
  }

  override fun createCenterPanel() = JLabel(message, icon, JLabel.LEADING)

  override fun createActions() = actions
}
