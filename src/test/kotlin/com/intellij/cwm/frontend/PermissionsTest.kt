/*
 * Checks how the frontend reflects missing permissions on an action. In the toolbar, the button is
 * disabled and has an access tooltip; in a popup, the item stays enabled with a modifier icon
 * layer. Notifications and tooltip links send access requests back to the host, and the permission
 * checks differ for guests and controllers. The host's requirement map and granted levels change
 * between checks. assertTip updates the main toolbar each time, so every change is seen at once.
 */
package com.intellij.cwm.frontend

import com.intellij.icons.AllIcons.CodeWithMe.CwmIconModificator as Mod
import com.intellij.icons.AllIcons.CodeWithMe.CwmKick
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.*
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.components.service
import com.intellij.platform.ide.core.permissions.impl.*
import com.intellij.ui.LayeredIcon
import com.jetbrains.codeWithMe.model.*
import com.jetbrains.rd.actions.AccessRequirements
import com.jetbrains.rd.ide.model.ProjectId
import com.jetbrains.rd.platform.codeWithMe.permissions.*
import com.jetbrains.rdclient.actions.FrontendActions
import com.jetbrains.thinclient.FrontendRole
import com.jetbrains.thinclient.services.ThinClientPermissionInteractionManager
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.awt.Window
import java.awt.event.MouseEvent
import javax.swing.*

class PermissionsTest : GuestTestBase() {
  private val id = "ThinClientDisconnect"
  private val action get() = ActionManager.getAction(id)!!
  private val full = "presentation.permissions.full.access.description"
  private val owner = "presentation.host.only.tooltip.text"
  private fun msg(key: String) = CodeWithMeFrontendBundle.message(key)

  private fun need(p: String) = host.actionPermissions.put(id, listOf(IdePermission(p)))

  // By default the button must be enabled exactly when no tooltip text is expected; on overrides
  // this for a disabled button that has no tooltip. The check compares the tooltip's label text
  // after its first "<br>" with the bundle message, and expects no tooltip window when key is
  // null.
  private fun assertTip(key: String?, on: Boolean = key == null) {
    val bar = find<ActionToolbar>("MainToolbar")
    SwingUtilities.invokeAndWait(bar::updateActions)
    // The last toolbar component is taken as this action's button.
    val b = bar.components.last() as JButton
    assertEquals(on, b.isEnabled)
    // hovering shows the help tooltip with its link
    SwingUtilities.invokeAndWait { b.dispatchEvent(MouseEvent(b, MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false)) }
    val tip = Window.getWindows().singleOrNull { it is JWindow && it.isShowing }
    assertEquals(key?.let(::msg), tip?.allParts()?.firstNotNullOf { (it as? JLabel)?.text }?.substringAfter("<br>"))
    // Disposed so that the next call finds at most one showing tooltip window.
    tip?.dispose()
  }

  /** With the permissions API switch off and on, a toolbar action lacking access is disabled and decorated until access is given. */
  @Test
  fun decoratesToolbarAction() {
    host.actionRequirements[id] = AccessRequirements.of(FileAccessLevel.FullAccess)
    start()
    assertTip(full)
    // Granting full access enables the button and removes the tooltip.
    host.grantedLevels = listOf(FileAccessLevel.FullAccess)
    assertTip(null)
    // An owner-only action stays disabled with the owner text, even though full access is granted.
    host.actionRequirements[id] = AccessRequirements.Owner
    assertTip(owner)
    // With the switch on, the results follow the IdePermission lists that need sets.
    System.setProperty("ide.permissions.api.enabled", "true")
    try {
      need("run")
      assertTip(full)
      host.grantedLevels = listOf(RunAccessLevel.Run)
      assertTip(null)
      need("vcs")
      // A "vcs" need leaves the button disabled but without a tooltip.
      assertTip(null, false)
      need("owner")
      assertTip(owner)
    } finally {
      // Cleared in finally so that later tests run with the switch off.
      System.clearProperty("ide.permissions.api.enabled")
    }
  }

  /** A popup item stays enabled with a modified icon; its tooltip link asks for full access. */
  @Test
  fun popupItemAsksForAccess() {
    host.actionRequirements[id] = AccessRequirements.of(RunAccessLevel.Run)
    // Run is required but is not among the granted levels.
    host.grantedLevels = listOf(FileAccessLevel.FullAccess, TerminalAccessLevel.Readonly, ToolWindowAccessLevel.Readonly)
    start()
    val p = Presentation().apply { text = "Go"; icon = CwmKick }
    FrontendActions.afterUpdate(id, action, AnActionEvent(p, "EditorPopup", project, null, ActionUiKind.POPUP))
    assertTrue(p.isEnabled)
    val icon = p.icon as LayeredIcon
    // The modifier must be the second layer of the icon, of its replaceBy copy and of its dark
    // variant.
    for (i in listOf(icon, icon.replaceBy { it!! }, icon.getDarkIcon(true)))
      assertSame(Mod, (i as LayeredIcon).allLayers[1])
    val tip = p.getClientProperty(ActionButton.CUSTOM_HELP_TOOLTIP)!!.createTipPanel()
    // Clicks the tooltip's link button, its second component, on the Swing thread while capturing
    // log messages.
    val logs = logsOf { SwingUtilities.invokeAndWait { (tip.getComponent(1) as JButton).doClick() } }
    // Although Run was the requirement, the request sent to the host is for full access.
    assertEquals(listOf(PermissionsLevelModel.FULL_ACCESS), host.permissionRequests)
    assertTrue(logs.any { "mode=EditFiles level=FULL_ACCESS place=EditorPopup" in it })
  }

  /** The host's notice, a click in an editor popup (tooltip) or elsewhere (notification) ask for access. */
  @Test
  fun notPermitted() {
    host.actionRequirements[id] = AccessRequirements.of(FileAccessLevel.FullAccess)
    start()
    host.protocol.userPermissionModel.notifyNotPermitted.fire(
      NotPermittedNotification("Edit", PermissionsLevelModel.EDIT_FILES, ProjectId(project.name)))
    flush()
    // The notification's single action sends an edit-files request.
    Notifications.of(project).single().actions.single().actionPerformed(AnActionEvent(Presentation(), "", project))
    assertEquals(listOf(PermissionsLevelModel.EDIT_FILES), host.permissionRequests)
    val click = MouseEvent(find("MainToolbar"), MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)
    // In an editor popup the click shows a tooltip window; elsewhere it leads to a notification
    // with the edit-files description.
    for (place in listOf("EditorPopup", "")) SwingUtilities.invokeAndWait {
      FrontendActions.perform(id, action, AnActionEvent(Presentation(), place, project, click))
    }
    assertTrue(Window.getWindows().any { it is JWindow && it.isShowing })
    assertEquals(msg("presentation.permissions.edit.files.notification.description"), Notifications.of(project).single().content)
    val p = Presentation().apply { icon = CwmKick }
    service<ThinClientPermissionInteractionManager>().decorateActionPresentation(p, "")
    // Decorating for a non-popup place disables the presentation and puts the modifier on its
    // disabled icon.
    assertFalse(p.isEnabled)
    assertSame(Mod, (p.disabledIcon as LayeredIcon).allLayers[1])
  }

  /** A guest has what its levels cover, never unknown permissions; a controller has all. */
  @Test
  fun idePermissions() {
    host.grantedLevels = listOf(FileAccessLevel.Readonly)
    start()
    fun has(id: String) = IdePermissionManager.getInstance().isGranted(IdePermission(id))
    // Readonly grants file.read only; write and the owner permission are denied.
    assertEquals(listOf(true, false, false), listOf("file.read", "file.write", "owner").map(::has))
    start(FrontendRole.CONTROLLER)
    assertTrue(has("owner"))
  }
}
