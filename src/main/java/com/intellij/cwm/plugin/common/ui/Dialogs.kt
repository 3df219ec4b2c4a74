package com.intellij.cwm.plugin.common.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.components.panels.Wrapper
import java.awt.BorderLayout
import java.awt.Font
import java.awt.event.ContainerAdapter
import java.awt.event.ContainerEvent
import javax.swing.*

data class UserInfo(val name: String?, val email: String?, val organization: String?)

/** A message with an optional bold header and one button; [onClose] runs when the dialog closes. */
class CWMDefaultDialog private constructor(private val builder: Builder) : DialogWrapper(builder.project) {
  init {
    title = builder.title
    isModal = builder.modal
    builder.okText?.let { setOKButtonText(it) }
    // init() builds the dialog's panels, so the title, modality and button text must be set before
    // it.
    init()
  }

  override fun createCenterPanel(): JComponent = JPanel(BorderLayout(0, 8)).apply {
    builder.header?.let { add(JLabel(it).apply { font = font.deriveFont(Font.BOLD) }, BorderLayout.NORTH) }
    // html lets a long message wrap instead of widening the dialog
    add(JLabel("<html><div style='width:320px'>${builder.message}</div></html>"))
  }

  // Only the OK button, no cancel.
  override fun createActions(): Array<Action> = arrayOf(okAction)

  override fun doOKAction() {
    // The callback runs before the dialog closes.
    builder.onOk()
    super.doOKAction()
  }

  override fun dispose() {
    super.dispose()
    // Runs after the base dispose, on every close, whether or not OK was pressed.
    builder.onClose?.invoke()
  }

  class Builder internal constructor(internal val project: Project?, internal val title: String,
                                     internal val message: String, internal val onClose: (() -> Unit)?) {
    /**
     * Not modal unless asked.
     */
    internal var modal = false
    internal var header: String? = null
    internal var okText: String? = null
    internal var onOk: () -> Unit = {}

    fun withModalFlag(modal: Boolean) = apply { this.modal = modal }

    fun withHeader(header: String) = apply { this.header = header }

    /**
     * Keeps the default OK text.
     */
    fun withOk(action: () -> Unit) = withOk(action, null)

    fun withOk(action: () -> Unit, text: String?) = apply {
      // A second withOk replaces both the action and the text.
      onOk = action
      okText = text
    }

    fun build() = CWMDefaultDialog(this)
  }

  companion object {
    fun createBuilder(project: Project?, title: String, message: String, onClose: (() -> Unit)?) =
      Builder(project, title, message, onClose)
  }
}

/**
 * The connection dialogs' frame: [icon] beside the subclass's middle pane, the users' info and the security code
 * both sides compare, shown once [fingerprintString] is set.
 */
abstract class CWMConnectionDialog : DialogWrapper(null) {
  abstract val icon: Icon
  abstract val securityMessage: String

  // the users come while the dialog shows: it grows so the security code stays in view
  val currentUserInfoPanel = Wrapper().apply {
    addContainerListener(object : ContainerAdapter() {
      // Each added user panel makes the window refit its content.
      override fun componentAdded(e: ContainerEvent) = window.pack()
    })
  }

  /**
   * Hidden until the first fingerprint is set.
   */
  private val fingerprint = JLabel().apply { isVisible = false }

  /**
   * Any assignment shows the label, even an empty string.
   */
  var fingerprintString = ""
    set(value) {
      field = value
      // The security message comes first, then the code in bold on its own line.
      fingerprint.text = "<html>$securityMessage<br><b>$value</b></html>"
      fingerprint.isVisible = true
    }

  abstract fun createMiddlePane(): JComponent

  override fun createCenterPanel(): JComponent = JPanel(BorderLayout(16, 0)).apply {
    add(JLabel(icon).apply { verticalAlignment = JLabel.TOP }, BorderLayout.WEST)
    add(JPanel().apply {
      layout = BoxLayout(this, BoxLayout.Y_AXIS)
      // The order is fixed: middle pane, then user info, then the code.
      listOf(createMiddlePane(), currentUserInfoPanel, fingerprint).forEach {
        it.alignmentX = 0f
        add(it)
      }
    })
    border = BorderFactory.createEmptyBorder(8, 8, 8, 8)
  }
}
