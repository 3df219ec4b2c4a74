// Stand-in for the host platform: dialogs and the layout builder's panel.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.WindowManager
import java.awt.*
import java.awt.event.*
import javax.swing.*
import javax.swing.border.Border

internal fun dialogAction(name: String, run: () -> Unit): Action = object : AbstractAction(name) {
  override fun actionPerformed(e: ActionEvent) = run()
}

/** Modal only when asked; then [show] blocks until it closes. */
open class DialogWrapper(project: Project?) {
  val window = JDialog(project?.let { WindowManager.getInstance().getFrame(it) })
  // the window takes these when laid out (undecorated) or shown (the rest)
  var title = ""
  /**
   * False by default in this stub; the platform's DialogWrapper is modal unless told otherwise.
   */
  var isModal = false
  var isResizable = true
  var isUndecorated = false
  val isShowing get() = window.isShowing
  private var closed = false
  val okAction = dialogAction("OK") { doOKAction() }
  val cancelAction = dialogAction("Cancel") { doCancelAction() }

  init {
    window.rootPane.putClientProperty(DialogWrapper::class.java, this)
    window.defaultCloseOperation = WindowConstants.DO_NOTHING_ON_CLOSE
    window.addWindowListener(object : WindowAdapter() {
      override fun windowClosing(e: WindowEvent) = doCancelAction()
    })
  }

  fun init() {
    window.isUndecorated = isUndecorated
    window.contentPane = JPanel(BorderLayout(8, 8)).apply {
      border = BorderFactory.createEmptyBorder(10, 12, 10, 12)
      createCenterPanel()?.let { add(it) }
      add(JPanel(FlowLayout(FlowLayout.RIGHT)).apply { createActions().forEach { add(JButton(it)) } }, BorderLayout.SOUTH)
    }
    window.pack()
    window.setLocationRelativeTo(window.owner)
  }

  /**
   * Abstract in the platform; this stub lets a dialog have no center panel.
   */
  open fun createCenterPanel(): JComponent? = null

  open fun createActions(): Array<Action> = arrayOf(okAction, cancelAction)

  open fun doOKAction() = close(OK_EXIT_CODE)

  open fun doCancelAction() = close(CANCEL_EXIT_CODE)

  fun setOKButtonText(text: String) = okAction.putValue(Action.NAME, text)

  fun show() {
    window.title = title
    window.isModal = isModal
    window.isResizable = isResizable
    window.isVisible = true
  }

  // once: later calls find it closed
  fun close(exitCode: Int) {
    // The exit code is dropped in this stub; the platform keeps it for getExitCode.
    if (closed) return
    closed = true
    window.dispose()
    dispose()
  }

  open fun dispose() {}

  companion object {
    const val OK_EXIT_CODE = 0
    const val CANCEL_EXIT_CODE = 1

    fun findInstance(component: Component?) =
      SwingUtilities.getRootPane(component)?.getClientProperty(DialogWrapper::class.java) as DialogWrapper?
  }
}

/** A question with two answers; [ask] is true for the first. */
class MessageDialogBuilder private constructor(private val title: String, private val message: String) {
  private var yes = "Yes"
  private var no = "No"

  fun yesText(text: String) = apply { yes = text }

  fun noText(text: String) = apply { no = text }

  fun ask(parent: Component?) = JOptionPane.showOptionDialog(
    parent, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, arrayOf(yes, no), yes) == 0

  companion object {
    fun yesNo(title: String, message: String) = MessageDialogBuilder(title, message)
  }
}

class DialogPanel : JPanel(GridBagLayout()) {
  private var minWidth = 0

  override fun getPreferredSize(): Dimension = super.getPreferredSize().apply { width = maxOf(width, minWidth) }

  fun withMinimumWidth(width: Int) = apply { minWidth = width }

  fun withBorder(border: Border) = apply { this.border = border }
}
