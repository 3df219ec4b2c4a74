// Stand-in for the host platform: a project's main window.
package com.intellij.openapi.wm

import com.intellij.ide.AboutPopupDescriptionProvider
import com.intellij.ide.ui.UISettings
import com.intellij.ide.ui.UISettingsListener
import com.intellij.notification.Notification
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.createToolbar
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.rd.util.lifetime
import com.jetbrains.rd.util.lifetime.Lifetime
import com.intellij.util.application
import com.intellij.util.ui.UIUtil
import com.jetbrains.thinclient.ThinClientEditorEmptyTextCustomizer
import java.awt.*
import javax.swing.*

/**
 * Toolbar ("MainToolbar"), editor area ("editorArea", with "emptyEditorText" when no editor is open), tool window panel
 * ("toolWindowPanel") above the strip of their buttons ("toolWindowStrip", a button named by each id), notifications
 * ("notifications") and Help ("help") | About ("about", opening "aboutDialog").
 */
internal class ProjectFrame(override val project: Project) : JFrame(project.name), IdeFrame {
  private val toolbar = createToolbar("MainToolbar", "MainToolbar", project).apply { name = "MainToolbar" }
  private val editorArea = JPanel(BorderLayout()).apply { name = "editorArea" }
  private val emptyText = object : JLabel("", CENTER) {
    // asked at each paint, so it follows what the customizer knows now; the area is the label's parent
    override fun getText() = (parent as? JComponent)?.let { area ->
      ThinClientEditorEmptyTextCustomizer.EP_NAME.extensionList.firstOrNull { it.isApplicable() }?.getWorkspaceMessage(area)
    } ?: ""
  }.apply { name = "emptyEditorText" }
  private val strip = JPanel(FlowLayout(FlowLayout.LEFT)).apply { name = "toolWindowStrip" }
  private val bottom = JPanel(GridLayout(1, 0)).apply { name = "toolWindowPanel" }
  private val notifications = Box.createVerticalBox().apply { name = "notifications" }

  init {
    val lifetime = project.lifetime
    defaultCloseOperation = DISPOSE_ON_CLOSE
    jMenuBar = JMenuBar().apply {
      add(JMenu("Help").apply {
        name = "help"
        add(JMenuItem("About").apply { name = "about"; addActionListener { showAbout() } })
      })
    }
    add(toolbar, BorderLayout.NORTH)
    add(JPanel(BorderLayout()).apply { add(editorArea); add(bottom, BorderLayout.SOUTH) })
    add(JScrollPane(notifications).apply { preferredSize = Dimension(320, 0) }, BorderLayout.EAST)
    add(strip, BorderLayout.SOUTH)
    setSize(1100, 700)

    toolbar.isVisible = UISettings.showMainToolbar
    application.messageBus.connect(lifetime.createNestedDisposable())
      .subscribe(UISettingsListener.TOPIC, UISettingsListener { edt { toolbar.isVisible = it.showMainToolbar } })
    showEditors()
    EditorFactory.editors.advise(lifetime) { edt(::showEditors) }
    ToolWindowManager.getInstance(project).windows.view(lifetime) { lt, _, window -> edt { addToolWindow(lt, window) } }
    for (p in listOf(project, null)) Notifications.of(p).view(lifetime) { lt, _, n -> edt { addNotification(lt, n) } }
    lifetime.onTermination { edt(::dispose) }
  }

  private fun showEditors() {
    val open = EditorFactory.allEditors.filter { it.project == project }
    editorArea.removeAll()
    editorArea.add(if (open.isEmpty()) emptyText else JPanel(GridLayout(0, 1)).apply { open.forEach { add(JScrollPane(it.component)) } })
    refresh(editorArea)
  }

  private fun addToolWindow(lt: Lifetime, window: ToolWindow) {
    val button = JToggleButton(window.stripeTitle, window.icon).apply {
      name = window.id
      addActionListener { if (isSelected) window.show() else window.hide() }
    }
    strip.add(button)
    refresh(strip)
    window.visible.advise(lt) { shown ->
      edt {
        button.isSelected = shown
        if (shown) bottom.add(window.component) else bottom.remove(window.component)
        refresh(bottom)
      }
    }
    lt.onTermination { edt { strip.remove(button); bottom.remove(window.component); refresh(strip, bottom) } }
  }

  private fun addNotification(lt: Lifetime, n: Notification) {
    val row = Box.createVerticalBox().apply {
      border = BorderFactory.createEtchedBorder()
      add(JLabel(n.title))
      // wrapped, as the list is narrow
      add(JLabel("<html><div style='width:220px'>${n.content}</div></html>"))
      for (action in n.actions) add(JButton(action.templateText).apply {
        addActionListener { action.actionPerformed(AnActionEvent(action.templatePresentation.clone(), "Notification", project)) }
      })
    }
    notifications.add(row)
    refresh(notifications)
    lt.onTermination { edt { notifications.remove(row); refresh(notifications) } }
  }

  private fun showAbout() {
    val lines = listOf("Client") + AboutPopupDescriptionProvider.EP_NAME.extensionList.mapNotNull { it.getDescription() }
    JOptionPane(lines.toTypedArray(), JOptionPane.INFORMATION_MESSAGE).createDialog(this, "About").apply {
      name = "aboutDialog"
      isVisible = true
      dispose()
    }
  }

  private fun refresh(vararg cs: Container) = cs.forEach { it.revalidate(); it.repaint() }

  private fun edt(action: () -> Unit) = UIUtil.invokeLaterIfNeeded(action)
}
