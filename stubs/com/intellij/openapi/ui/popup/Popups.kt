// Stand-in for the host platform: popups.
package com.intellij.openapi.ui.popup

import com.intellij.ui.awt.RelativePoint
import java.awt.*
import java.awt.event.AWTEventListener
import java.awt.event.MouseEvent
import javax.swing.*

// the stand-in draws square corners and no shadow, and keeps no user data
enum class PopupCornerType { RoundedTooltip }

class ListSeparator

object JBPopupFactory {
  fun getInstance() = this

  /**
   * The preferred focus component is ignored here; IntelliJ focuses it when the popup opens.
   */
  fun createComponentPopupBuilder(content: JComponent, preferableFocusComponent: JComponent?) = ComponentPopupBuilder(JBPopup(content))
}

class ComponentPopupBuilder internal constructor(private val popup: JBPopup) {
  fun setShowBorder(show: Boolean) = apply { popup.border = show }

  fun setBorderColor(color: Color) = apply { popup.borderColor = color }

  fun setShowShadow(show: Boolean) = this

  fun addUserData(data: Any) = this

  /** [check] is asked at each mouse move in the app; true cancels. */
  fun setCancelOnMouseOutCallback(check: (MouseEvent) -> Boolean) = apply { popup.mouseOut = check }

  fun setRequestFocus(requestFocus: Boolean) = apply { popup.focus = requestFocus }

  fun createPopup() = popup
}

/** Shows [content] in a window of its own, until a press outside it (or the mouse-out check) cancels it. */
class JBPopup internal constructor(val content: JComponent) {
  internal var border = false
  internal var borderColor = Color.GRAY
  internal var focus = false
  internal var mouseOut: (MouseEvent) -> Boolean = { false }
  private var window: JWindow? = null
  private val listener = AWTEventListener { e ->
    val w = window
    if (e is MouseEvent && w != null && (e.id == MouseEvent.MOUSE_PRESSED && !w.bounds.contains(e.locationOnScreen) ||
                                          e.id == MouseEvent.MOUSE_MOVED && mouseOut(e))) cancel()
  }

  fun show(point: RelativePoint) {
    window = JWindow(SwingUtilities.getWindowAncestor(point.component)).apply {
      if (border) rootPane.border = BorderFactory.createLineBorder(borderColor)
      contentPane.add(content)
      focusableWindowState = focus
      pack()
      location = point.screenPoint
      isVisible = true
    }
    Toolkit.getDefaultToolkit().addAWTEventListener(listener, AWTEvent.MOUSE_EVENT_MASK or AWTEvent.MOUSE_MOTION_EVENT_MASK)
  }

  fun showUnderneathOf(component: Component) = show(RelativePoint(component, Point(0, component.height)))

  fun cancel() {
    Toolkit.getDefaultToolkit().removeAWTEventListener(listener)
    window?.dispose()
    window = null
  }
}
