// Stand-in for the host platform: actions and a toolbar of them.
package com.intellij.openapi.actionSystem

import com.intellij.ide.plugins.PluginDescriptor
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Key
import com.jetbrains.rdclient.actions.FrontendActions
import org.w3c.dom.Element
import java.awt.FlowLayout
import java.awt.Rectangle
import java.awt.event.InputEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.util.Objects
import java.util.ResourceBundle
import javax.swing.*

enum class ActionUpdateThread { BGT }

interface ActionUiKind {
  interface Popup : ActionUiKind

  companion object {
    val NONE = object : ActionUiKind {}
    val TOOLBAR = object : ActionUiKind {}
    val POPUP = object : Popup {}
  }
}

class Presentation {
  // a supplier, so that text given as one is read when shown
  internal var textOf: () -> String? = { null }

  // a platform type, as the host's: callers take it as nullable or not
  var text
    get() = Objects.toString(textOf(), null)
    set(value) { textOf = { value } }
  var description: String? = null
  var icon: Icon? = null
  var disabledIcon: Icon? = null
  var isEnabled = true
  var isVisible = true
  private val properties = HashMap<Key<*>, Any?>()

  /**
   * The mnemonic flag is ignored, so an ampersand or underscore stays in the text; the platform's
   * setText takes it as a mnemonic marker.
   */
  fun setText(text: String?, mayContainMnemonic: Boolean) { this.text = text }

  @Suppress("UNCHECKED_CAST")
  fun <T> getClientProperty(key: Key<T>) = properties[key] as T?

  fun <T> putClientProperty(key: Key<T>, value: T?) { properties[key] = value }

  // without the client properties
  fun clone() = Presentation().also {
    it.textOf = textOf
    it.description = description
    it.icon = icon
    it.disabledIcon = disabledIcon
    it.isEnabled = isEnabled
    it.isVisible = isVisible
  }
}

abstract class AnAction() {
  val templatePresentation = Presentation()
  val templateText: String? get() = templatePresentation.text

  constructor(text: String?) : this() { templatePresentation.text = text }

  constructor(text: () -> String, icon: Icon?) : this() {
    templatePresentation.textOf = text
    templatePresentation.icon = icon
  }

  open fun update(e: AnActionEvent) {}

  abstract fun actionPerformed(e: AnActionEvent)

  open fun getActionUpdateThread() = ActionUpdateThread.BGT
}

class AnActionEvent(
  val presentation: Presentation,
  val place: String,
  val project: Project?,
  val inputEvent: InputEvent? = null,
  val uiKind: ActionUiKind = ActionUiKind.NONE,
  val isFromActionToolbar: Boolean = false,
)

class Separator : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {}
}

interface CustomComponentAction {
  fun createCustomComponent(presentation: Presentation, place: String): JComponent

  fun updateCustomComponent(component: JComponent, presentation: Presentation) {}
}

object ActionPlaces {
  fun isShortcutPlace(place: String) = place == "keyboard shortcut" || place == "mouse shortcut"
}

/** The plugin.xml `<action>`s, made once, by group; texts from the `<resource-bundle>`. */
object ActionManager {
  private val actions = LinkedHashMap<String, AnAction>()
  private val groups = HashMap<String, MutableList<AnAction>>()

  /**
   * All actions are built on the first use of this object, while the platform builds each one from
   * its stub when it is first asked for.
   */
  init {
    val bundle = PluginDescriptor.elements("resource-bundle").firstOrNull()?.let { ResourceBundle.getBundle(it.textContent) }
    fun message(key: String) = bundle?.takeIf { it.containsKey(key) }?.getString(key)
    // The text and description attributes of an action tag are ignored here, unlike the platform:
    // texts come only from the first resource bundle.
    for (element in PluginDescriptor.elements("action")) {
      val id = element.getAttribute("id")
      val action = PluginDescriptor.create<AnAction>(element.getAttribute("class"))
      message("action.$id.text")?.let { action.templatePresentation.text = it }
      message("action.$id.description")?.let { action.templatePresentation.description = it }
      actions[id] = action
      val adds = element.getElementsByTagName("add-to-group")
      for (i in 0 until adds.length) groups.getOrPut((adds.item(i) as Element).getAttribute("group-id")) { ArrayList() }.add(action)
    }
  }

  fun getInstance() = this

  fun getAction(id: String) = actions[id]

  fun getId(action: AnAction) = actions.entries.firstOrNull { it.value === action }?.key

  fun getGroupActions(groupId: String): List<AnAction> = groups[groupId].orEmpty()
}

fun createToolbar(groupId: String, place: String, project: Project?) = ActionToolbar(groupId, place, project)

class ActionToolbar internal constructor(groupId: String, private val place: String, private val project: Project?) :
  JPanel(FlowLayout(FlowLayout.LEFT, 2, 2)) {
  private val items = ActionManager.getGroupActions(groupId).map { action ->
    val presentation = action.templatePresentation.clone()
    val component = (action as? CustomComponentAction)?.createCustomComponent(presentation, place) ?: JButton()
    (component as? AbstractButton)?.addActionListener {
      val click = MouseEvent(component, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 0, component.height, 1, false)
      FrontendActions.perform(ActionManager.getId(action)!!, action, event(presentation, click))
    }
    if (action !is CustomComponentAction) component.addMouseListener(object : MouseAdapter() {
      // a help tooltip shows in a popup, kept while the mouse is on the button or on it, so its link can be clicked
      override fun mouseEntered(e: MouseEvent) {
        val panel = presentation.getClientProperty(ActionButton.CUSTOM_HELP_TOOLTIP)?.createTipPanel() ?: return
        if (tipPopup?.content?.isShowing == true) return
        tipPopup = JBPopupFactory.getInstance().createComponentPopupBuilder(panel, null).setCancelOnMouseOutCallback { out ->
          listOf(component, panel).none { it.isShowing && Rectangle(it.locationOnScreen, it.size).contains(out.locationOnScreen) }
        }.createPopup().apply { showUnderneathOf(component) }
      }
    })
    add(component)
    Triple(action, presentation, component)
  }
  private var tipPopup: JBPopup? = null
  private val timer = Timer(500) { updateActions() }

  init { updateActions() }

  fun updateActions() = items.forEach { (action, presentation, component) ->
    val event = event(presentation, null)
    // each update starts enabled: what an update or decorator disabled before does not stay so
    presentation.isEnabled = true
    // Updates run on the Swing thread from the half-second timer, even for BGT actions, which the
    // platform updates on a background thread.
    action.update(event)
    FrontendActions.afterUpdate(ActionManager.getId(action)!!, action, event)
    component.isVisible = presentation.isVisible
    if (action is CustomComponentAction) action.updateCustomComponent(component, presentation)
    else (component as JButton).apply {
      text = presentation.text
      toolTipText = presentation.description.takeIf { presentation.getClientProperty(ActionButton.CUSTOM_HELP_TOOLTIP) == null }
      icon = presentation.icon
      disabledIcon = presentation.disabledIcon
      isEnabled = presentation.isEnabled
    }
  }

  override fun addNotify() {
    super.addNotify()
    timer.start()
  }

  override fun removeNotify() {
    timer.stop()
    super.removeNotify()
  }

  private fun event(presentation: Presentation, input: InputEvent?) =
    AnActionEvent(presentation, place, project, input, ActionUiKind.TOOLBAR, true)
}
