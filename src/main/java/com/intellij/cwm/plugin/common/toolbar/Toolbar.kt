package com.intellij.cwm.plugin.common.toolbar

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.cwm.plugin.common.CommonNotifications
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.icons.AllIcons
import com.intellij.ide.ui.UISettingsListener
import com.intellij.openapi.actionSystem.*
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.ListSeparator
import com.intellij.openapi.wm.WindowManager
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.GroupHeaderSeparator
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import com.intellij.util.application
import com.intellij.util.ui.JBUI
import java.awt.Color
import java.awt.FlowLayout
import java.awt.Font
import java.awt.Point
import javax.swing.*

object CWMPopupHandler {
  /** The new session popup goes with the new UI. */
  val showNewStartSessionPopup: Boolean get() = ExperimentalUI.isNewUI()
}

interface CWMPopupHandlerNewUI {
  fun createPopup(project: Project, event: AnActionEvent): CWMNewStartSessionPopup

  fun actionPerformed(e: AnActionEvent) {
    // Without a project there is no popup.
    createPopup(e.project ?: return, e).show()
  }

  /**
   * The same plain button the old UI uses.
   */
  fun createCustomComponent(action: AnAction, presentation: Presentation, place: String): JComponent =
    createToolbarButton(presentation)
}

/** A plain popup listing the users and their actions. */
object CWMPopupHandlerOldUI {
  fun actionPerformed(e: AnActionEvent) {
    // Declared before the list is built, so the list's callback can close the popup that holds it.
    // By the time a click runs the callback, popup is set.
    var popup: JBPopup? = null
    popup = showPopup(createUserList(e) { popup?.cancel() }, e)
  }

  fun createCustomComponent(action: AnAction, presentation: Presentation, place: String): JComponent =
    createToolbarButton(presentation)
}

/** The toolbar button that opens the session popup; the subclass gives its text and picks the popup. */
abstract class CWMShowPopupAction : AnAction(), CustomComponentAction, DumbAware {
  abstract fun getText(): String

  abstract fun getDescription(): String

  override fun createCustomComponent(presentation: Presentation, place: String): JComponent {
    // The presentation gets its text, description and icon before the button reads them.
    presentation.text = getText()
    presentation.description = getDescription()
    presentation.icon = AllIcons.CodeWithMe.CwmAccess
    return createToolbarButton(presentation)
  }
}

/** The new UI's session popup: the company name as its header, then the subclass's middle and bottom panes. */
abstract class CWMNewStartSessionPopup(private val event: AnActionEvent) {
  /**
   * Set by show; until then, callbacks have no popup to close.
   */
  private var popup: JBPopup? = null

  abstract fun getCompanyName(): String?

  abstract fun createMiddlePane(): JComponent

  abstract fun createBottomPane(): JComponent

  /** Choosing a user's action closes the popup. */
  fun getMyUserList(): JComponent = createUserList(event) { popup?.cancel() }

  /** A red button for what ends the session; it closes the popup first. */
  fun Row.createRedButton(text: String, action: () -> Unit): Cell<JButton> = cell(JButton(text).apply {
    background = Color(0xDB5C5C)
    foreground = Color.WHITE
    addActionListener {
      // The popup is closed before the action runs, so the action never sees it open.
      popup?.cancel()
      action()
    }
  })

  fun show() {
    // With no company name there is no header, and the panes start at the top.
    val header = getCompanyName()?.let { JLabel(it).apply { font = font.deriveFont(Font.BOLD) } }
    // The order is header, middle pane, bottom pane; a missing header is dropped.
    popup = showPopup(column(listOfNotNull(header, createMiddlePane(), createBottomPane())), event)
  }

  companion object {
    @Suppress("UNUSED_PARAMETER")
    fun createSeparator(separator: ListSeparator, hideLine: Boolean): JComponent =
      GroupHeaderSeparator(JBUI.emptyInsets()).apply { this.hideLine = hideLine }
  }
}

/** Tells the guest once, when the main toolbar gets hidden, that the session controls were on it. */
class ClosedToolbarNotification(private val project: Project) {
  /**
   * Once per project: hiding the toolbar again later shows nothing.
   */
  private var shown = false

  init {
    // The UI settings are global, so this listens on the application bus and disconnects when the
    // project's lifetime ends.
    val connection = application.messageBus.connect()
    project.lifetime.onTermination { connection.disconnect() }
    connection.subscribe(UISettingsListener.TOPIC, UISettingsListener {
      // Called on any settings change; only a hidden main toolbar counts.
      if (shown || it.showMainToolbar) return@UISettingsListener
      shown = true
      CommonNotifications.createNotification("cwm.toolbar.closed", CodeWithMeCommonBundle.message("notification.title"),
                                             CodeWithMeCommonBundle.message("notification.toolbar.closed"),
                                             AllIcons.CodeWithMe.CwmAccess).notify(project)
    })
  }
}

// a button is enough: the toolbar runs the action when it is clicked
private fun createToolbarButton(presentation: Presentation) =
  JButton(presentation.text, presentation.icon).apply { toolTipText = presentation.description }

/** Shows [content] under the clicked component, else at the top of the project's window. */
private fun showPopup(content: JComponent, event: AnActionEvent): JBPopup? {
  // Takes focus, so keys go to the popup.
  val popup = JBPopupFactory.getInstance().createComponentPopupBuilder(content, null).setRequestFocus(true).createPopup()
  // Without a source component the popup goes to the top left of the project's frame. With no
  // project or frame, nothing is shown and null is returned.
  val source = event.inputEvent?.component
  if (source != null) popup.showUnderneathOf(source)
  else popup.show(RelativePoint(WindowManager.getInstance().getFrame(event.project ?: return null)?.rootPane ?: return null, Point()))
  return popup
}

private fun createUserList(event: AnActionEvent, onChosen: () -> Unit): JComponent {
  // The event must carry a project: !! throws when it has none.
  val userManager = UserManager.getInstance(event.project!!)
  // The list is copied when the popup is built, so users who join later appear only in the next
  // popup.
  return column(userManager.connectableUsers.map { item ->
    JPanel(FlowLayout(FlowLayout.LEFT, 6, 2)).apply {
      isOpaque = false
      // a user whose client has gone stays listed, greyed out
      add(JLabel(item.user.name).apply { isEnabled = item.connected.value })
      for (action in userManager.createUserActions(item.user)) {
        // A separator becomes a 12 px gap; any other action becomes a button with its template
        // text and icon.
        add(if (action is Separator) Box.createHorizontalStrut(12) else JButton(action.templateText, action.templatePresentation.icon).apply {
          addActionListener {
            // The popup is closed before the action runs.
            onChosen()
            // The action gets the event that opened the popup.
            action.actionPerformed(event)
          }
        })
      }
    }
  })
}

private fun column(items: List<JComponent>) = JPanel().apply {
  layout = BoxLayout(this, BoxLayout.Y_AXIS)
  // Transparent, so the popup's background shows through.
  isOpaque = false
  items.forEach {
    // BoxLayout aligns children by alignmentX, so every child is set to left (0) to keep them in
    // line.
    it.alignmentX = 0f
    add(it)
  }
}
