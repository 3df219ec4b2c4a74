/*
 * Tells a guest user that an action was blocked for lack of permissions, and lets them ask the
 * host for more. Blocked actions reach the private notifyNotPermitted from three sources: by
 * frontend action id, by the presentation's unsatisfied-permissions property, or from the host
 * through ProtocolListener, which subscribes to the model's signal and stores that model in this
 * service. The private method picks a message and a request callback, then shows either a balloon
 * notification or, for mouse clicks in a few editor and navigation places, a tooltip popup at the
 * click point. askForPermissions depends on ProtocolListener having set the model first.
 */
package com.intellij.cwm.frontend.permissions

import com.intellij.cwm.frontend.CodeWithMeFrontendBundle
import com.intellij.cwm.plugin.common.CommonNotifications
import com.intellij.cwm.plugin.common.permissions.AccessLevelImpl
import com.intellij.cwm.plugin.common.permissions.getAccessLevel
import com.intellij.icons.AllIcons
import com.intellij.ide.HelpTooltip
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.ActionButtonLook
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.PopupCornerType
import com.intellij.openapi.util.NlsActions
import com.intellij.platform.frontend.split.connection.ConnectionInfoProvider
import com.intellij.platform.split.statistics.CodeWithMeLifecycleUsagesCollector
import com.intellij.ui.awt.RelativePoint
import com.intellij.util.ui.JBUI
import com.jetbrains.codeWithMe.model.PermissionsLevelModel
import com.jetbrains.codeWithMe.model.UserPermissionModel
import com.jetbrains.rd.actions.AccessLevelMarker
import com.jetbrains.rd.actions.AccessRequirements
import com.jetbrains.rd.platform.codeWithMe.permissions.AccessLevels
import com.jetbrains.rd.platform.codeWithMe.permissions.PermissionsMode
import com.jetbrains.rd.platform.codeWithMe.permissions.PermissionsRequestLevel
import com.jetbrains.rd.platform.toProject
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.protocol.RootExtListener
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.thinclient.services.ThinClientPermissionHost
import com.jetbrains.thinclient.services.ThinClientPermissionInteractionManager

import java.awt.Dimension
import java.awt.Point
import java.awt.Rectangle
import java.awt.event.InputEvent
import java.awt.event.MouseEvent

import javax.swing.UIManager

class CWMPermissionInteractionManager : LifetimedService(), ThinClientPermissionInteractionManager {
  /**
   * Set only by ProtocolListener.extensionCreated and null until then; askForPermissions
   * dereferences it with !!, so a request made before the protocol extension exists throws.
   */
  private var model: UserPermissionModel? = null

  override fun notifyNotPermitted(frontendActionId: String, event: AnActionEvent) {
    // Ids that ActionManager doesn't know are dropped without any notification or log.
    val action = ActionManager.getInstance().getAction(frontendActionId) ?: return
    val actionTemplateText = action.templateText
    // When the host has no recorded requirements for the id, the request level is derived as if
    // every level in AccessLevels.maxValues were required.
    val accessRequirements = ThinClientPermissionHost.getInstance().getAccessRequirements(frontendActionId)
                             ?: AccessRequirements.Listed(AccessLevels.maxValues)
    logger.warn("action $frontendActionId requires more permissions ($accessRequirements) and won't be executed")
    notifyNotPermitted(actionTemplateText,
                       event.inputEvent,
                       accessRequirements.getRequestLevel(),
                       event.place,
                       event.project)
  }

  override fun notifyNotPermitted(action: AnAction, event: AnActionEvent) {
    // Returns without notifying when the presentation carries no unsatisfied permissions, or when
    // they don't resolve to an AccessLevelImpl.
    val unsatisfiedPermissions = event.presentation.getClientProperty(ActionUtil.UNSATISFIED_PERMISSIONS)
                                 ?: return
    val accessLevel = getAccessLevel(unsatisfiedPermissions) as? AccessLevelImpl ?: return
    notifyNotPermitted(action.templateText, event.inputEvent, accessLevel.level, event.place, event.project)
  }

  override fun askForPermissions(level: PermissionsRequestLevel, place: String) {
    // Exhaustive mapping from the request enum to the protocol enum, so adding a
    // PermissionsRequestLevel value won't compile until it is handled here.
    val levelModel = when (level) {
      PermissionsRequestLevel.FULL_ACCESS -> PermissionsLevelModel.FULL_ACCESS
      PermissionsRequestLevel.EDIT_FILES -> PermissionsLevelModel.EDIT_FILES
    }


    val permissionHost = ThinClientPermissionHost.getInstance()

    // Modes are tried in the order FullAccess, EditFiles, Readonly, and the first whose levels are
    // all satisfied is reported; if none is fully satisfied the mode is Custom.
    val currentPermissionMode = when {
      permissionHost.areSatisfied(AccessRequirements.Listed(PermissionsMode.FullAccess.getLevels())) -> PermissionsMode.FullAccess
      permissionHost.areSatisfied(AccessRequirements.Listed(PermissionsMode.EditFiles.getLevels())) -> PermissionsMode.EditFiles
      permissionHost.areSatisfied(AccessRequirements.Listed(PermissionsMode.Readonly.getLevels())) -> PermissionsMode.Readonly
      else -> PermissionsMode.Custom
    }
    // Only feeds usage statistics: the session, the mode held now, the requested level and the
    // place that triggered the request.
    CodeWithMeLifecycleUsagesCollector.CodeWithMeLifecycleLogger.onPermissionsRequested(ConnectionInfoProvider.sessionId,
                                                                                       currentPermissionMode.toFusValue(),
                                                                                       level.toFusValue(), place)
    // The request is bound to serviceLifetime, so it ends with this service.
    model!!.requestPermissionsChange.start(serviceLifetime, levelModel)
  }

  override fun decorateActionPresentation(
    presentation: Presentation,
    place: String,
  ) {
    // Presentations decorated here are always disabled, whatever their earlier state.
    presentation.isEnabled = false

    // An existing disabled icon is kept; otherwise a grayed one is derived from the regular icon.
    // With neither icon, no overlay is added.
    val icon = presentation.disabledIcon ?: presentation.icon?.let {
      ActionButtonLook.SYSTEM_LOOK.getDisabledIcon(it)
    }
    if (icon != null) {
      presentation.disabledIcon = CWMPermissionDecorator.decorateIcon(icon)
    }

    CWMPermissionDecorator.setRequestFullAccessTooltip(presentation, action = null, place)
  }

  private fun notifyNotPermitted(
    @NlsActions.ActionText actionTemplateText: String?,
    inputEvent: InputEvent?,
    requestLevel: PermissionsRequestLevel,
    place: String,
    project: Project?,
  ) {
    // EDIT_FILES always uses its own text. FULL_ACCESS names the action when its template text is
    // known and falls back to a generic text otherwise.
    val description = when {
      requestLevel == PermissionsRequestLevel.EDIT_FILES -> {
        CodeWithMeFrontendBundle.message("presentation.permissions.edit.files.notification.description")
      }
      actionTemplateText != null -> {
        CodeWithMeFrontendBundle.message("presentation.permissions.full.access.notification.description", actionTemplateText)
      }
      else -> CodeWithMeFrontendBundle.message("presentation.permissions.full.access.description")
    }
    // Pairs the request callback with the label shown on the notification button or tooltip link.
    // The callback takes a place so statistics record where the request came from: "Notification"
    // for the balloon, the original place for the tooltip.
    val action: Pair<(String) -> Unit, String> = when (requestLevel) {
      PermissionsRequestLevel.FULL_ACCESS -> {
        { place: String -> askForPermissions(PermissionsRequestLevel.FULL_ACCESS, place) } to
          CodeWithMeFrontendBundle.message("presentation.permissions.full.access.tooltip")
      }
      PermissionsRequestLevel.EDIT_FILES -> {
        { place: String -> askForPermissions(PermissionsRequestLevel.EDIT_FILES, place) } to
          CodeWithMeFrontendBundle.message("presentation.permissions.edit.files.tooltip")
      }
    }

    // The balloon is used whenever there is no mouse event to anchor a popup, or the place isn't
    // one of the tooltip places. Keyboard-triggered blocks and host-sent ones, which pass a null
    // event, always end up here.
    if (inputEvent == null || inputEvent !is MouseEvent || !place.shouldShowTooltip()) {
      val notification = Notification(CommonNotifications.getGroupId(),
                                      CodeWithMeFrontendBundle.message("permissions.notification.title"),
                                      description,
                                      NotificationType.INFORMATION)
      notification.icon = AllIcons.CodeWithMe.CwmPermissions
      notification.addAction(object : AnAction(action.second) {
        override fun actionPerformed(e: AnActionEvent) {
          // After requesting, the notification is expired so its button can't be used again.
          action.first("Notification")
          notification.expire()
        }
      })
      notification.notify(project)
    }
    else {
      // The tooltip shows the same description, and its link runs the request with the original
      // place.
      val panel = HelpTooltip()
        .setDescription(description)
        .setLink(action.second) { action.first(place) }
        .createTipPanel()

      JBPopupFactory.getInstance().createComponentPopupBuilder(panel, null)
        .setShowBorder(UIManager.getBoolean("ToolTip.paintBorder"))
        .setBorderColor(JBUI.CurrentTheme.Tooltip.borderColor())
        .setShowShadow(true)
        .addUserData(PopupCornerType.RoundedTooltip)
        // closes the popup once the mouse leaves the panel's area
        .setCancelOnMouseOutCallback { event ->
          if (!panel.isShowing) {
            // While the panel isn't showing yet, mouse-out never cancels the popup.
            return@setCancelOnMouseOutCallback false
          }
          val location = panel.locationOnScreen
          val shift = 10
          // The rectangle starts 10 px above and left of the panel but only grows by 10, so the
          // right and bottom edges stay put. For example, a panel at (100,100) of size 200×50
          // gives a rectangle at (90,90) of size 210×60, which spans x 90..300 and y 90..150.
          val loc = Point(location.getX().toInt() - shift, location.getY().toInt() - shift)
          val size = panel.getSize()
          val dim = Dimension(size.width + shift, size.height + shift)
          val bounds = Rectangle(loc, dim)
          // The popup is cancelled as soon as the pointer is outside that rectangle.
          return@setCancelOnMouseOutCallback !bounds.contains(event.locationOnScreen)
        }
        .createPopup()
        .show(RelativePoint(inputEvent.component, inputEvent.point))
    }
  }

  private fun PermissionsMode.getLevels(): List<AccessLevelMarker> {
    // Null markers are dropped, so a mode that leaves an area unset has fewer levels to satisfy.
    return listOfNotNull<AccessLevelMarker>(fileAccess, runAccess, terminalAccess, toolWindowAccess)
  }

  /**
   * Only these places get the tooltip popup; every other place gets a balloon.
   */
  private fun String.shouldShowTooltip(): Boolean =
    this in listOf("EditorPopup", "EditorTabPopup",
                   "ICON_NAVIGATION",
                   "ICON_NAVIGATION_SECONDARY_BUTTON")

  /**
   * Runs when the UserPermissionModel extension is created for a session, wiring host-sent
   * not-permitted signals into the service.
   */
  class ProtocolListener : RootExtListener<UserPermissionModel> {
    override fun extensionCreated(lifetime: Lifetime, session: ClientAppSession, model: UserPermissionModel) {
      // The cast fails with ClassCastException if the registered
      // ThinClientPermissionInteractionManager is some other class.
      val service = service<ThinClientPermissionInteractionManager>() as CWMPermissionInteractionManager

      model.notifyNotPermitted.advise(lifetime) {
        // Host signals carry no input event, so they always show as balloons, with place
        // "Notification".
        service.notifyNotPermitted(it.actionText, null, it.accessLevel.fromModel(), "Notification", it.projectId.toProject())
      }
      // Each new session's model replaces the stored one, and askForPermissions then uses that
      // latest model.
      service.model = model
    }
  }

  companion object {
    private val logger = logger<CWMPermissionInteractionManager>()
  }
}
