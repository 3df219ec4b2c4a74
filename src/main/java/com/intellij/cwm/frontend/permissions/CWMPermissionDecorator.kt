/*
 * Marks actions that a guest process may not run by disabling them and swapping in a badged icon,
 * a "host only" text or a tooltip with a link that requests full access. There are two entry
 * points, and which one acts depends on the "ide.permissions.api.enabled" registry flag. The older
 * one asks ThinClientPermissionHost for the requirements of a backend action id. The newer one
 * reads unsatisfied permissions from the presentation. Both share the same helpers: before
 * replacing an icon or tooltip they store the original under a private key, and
 * restorePresentation puts it back once nothing is missing. The presentation's client properties
 * are the only state kept between updates.
 */
package com.intellij.cwm.frontend.permissions

import com.intellij.cwm.frontend.CodeWithMeFrontendBundle
import com.intellij.cwm.plugin.common.permissions.UnknownAccessLevel
import com.intellij.cwm.plugin.common.permissions.getAccessLevel
import com.intellij.icons.AllIcons
import com.intellij.ide.HelpTooltip
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.ActionButtonLook
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.actionSystem.remoting.owner
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.util.IconLoader
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.registry.Registry
import com.intellij.platform.frontend.split.FrontendProcessInfo
import com.intellij.ui.LayeredIcon
import com.jetbrains.rd.actions.AccessRequirements
import com.jetbrains.rd.platform.codeWithMe.permissions.PermissionsRequestLevel
import com.jetbrains.rdclient.actions.cwm.FrontendPresentationDecorator
import com.jetbrains.thinclient.services.ThinClientPermissionHost
import com.jetbrains.thinclient.services.ThinClientPermissionInteractionManager
import javax.swing.Icon

class CWMPermissionDecorator : FrontendPresentationDecorator {
  companion object {
    /**
     * Holds the text written by decorateHostOnly, so a later update can tell whether the current
     * text is already the decorated one.
     */
    private val decoratedTextKey = Key.create<String>("internal.ThinClientPermissionHost.decoratedText")
    private val originalIconKey = Key.create<Icon>("internal.ThinClientPermissionHost.originalIcon")
    private val originalDisabledIconKey = Key.create<Icon>("internal.ThinClientPermissionHost.originalDisabledIconKey")
    private val originalTooltipKey = Key.create<HelpTooltip?>("internal.ThinClientPermissionHost.originalTooltip")

    /**
     * Returns early when a ThinClientActionTooltip titled with the current text is already set.
     * Clicking the link asks for FULL_ACCESS from the given place.
     */
    fun setRequestFullAccessTooltip(presentation: Presentation, action: AnAction?, place: String) {
      if (isTooltipDecorated(presentation))
        return
      presentation.putClientProperty(ActionButton.CUSTOM_HELP_TOOLTIP,
                                     ThinClientActionTooltip(
                                       presentation.text,
                                       action?.let { KeymapUtil.getFirstKeyboardShortcutText(it) },
                                     ).setDescription(CodeWithMeFrontendBundle.message("presentation.permissions.full.access.description"))
                                       .setLink(CodeWithMeFrontendBundle.message("presentation.permissions.full.access.tooltip")) {
                                         ThinClientPermissionInteractionManager.askForPermissions(PermissionsRequestLevel.FULL_ACCESS,
                                                                                                  place)
                                       })
    }

    /**
     * Returns an already decorated icon unchanged, so repeated updates never nest
     * IconWithModificator wrappers.
     */
    fun decorateIcon(icon: Icon, place: String? = null): Icon {
      return if (isDecorated(icon)) icon else IconWithModificator(icon, place)
    }

    private fun isTooltipDecorated(presentation: Presentation): Boolean {
      val tooltip = presentation.getClientProperty(ActionButton.CUSTOM_HELP_TOOLTIP) as? HelpTooltip ?: return false
      // The title must match the current text, so a tooltip built before the action text changed
      // counts as stale and is rebuilt.
      return tooltip is ThinClientActionTooltip && tooltip.title == presentation.text
    }

    private fun isDecorated(icon: Icon?): Boolean {
      return when (icon) {
        // Three forms count as decorated: the plain permission icon used as the fallback, the
        // wrapper made by decorateIcon, and a layered icon that contains the modifier layer.
        AllIcons.CodeWithMe.CwmPermissions -> true
        is IconWithModificator -> true
        is LayeredIcon -> icon.allLayers.any { it == AllIcons.CodeWithMe.CwmIconModificator }
        else -> false
      }
    }
  }

  // Used only while the permissions API registry flag is off
  override fun decorate(backendActionId: String, action: AnAction?, event: AnActionEvent) {
    if (Registry.`is`("ide.permissions.api.enabled")) return

    // Non-guest processes and the "VcsGroups" id are left untouched.
    if (!FrontendProcessInfo.isGuest() || shouldSkip(backendActionId)) {
      return
    }

    val presentation = event.presentation
    val place = event.place
    // A null requirement leaves the presentation as it is, whereas satisfied requirements also
    // restore any earlier decoration.
    val accessRequirement = ThinClientPermissionHost.getInstance().getAccessRequirements(backendActionId, action) ?: return
    if (ThinClientPermissionHost.getInstance().areSatisfied(accessRequirement)) {
      restorePresentation(presentation)
      return
    }

    val isInPopup = isPopupPlace(event)

    // Owner-only actions are always disabled. Other actions are enabled only in popups, and in
    // shortcut places their enabled state is left alone.
    if (accessRequirement == AccessRequirements.Owner) {
      presentation.isEnabled = false
      if (!isDecorated(presentation, isInPopup, true)) decorateHostOnly(presentation, action, isInPopup)
    }
    else {
      if (!ActionPlaces.isShortcutPlace(place)) {
        presentation.isEnabled = isInPopup
      }
      if (!isDecorated(presentation, isInPopup, false)) decorateNotPermitted(presentation, action, isInPopup, place)
    }
  }

  // Used only while the permissions API registry flag is on
  override fun decorate(action: AnAction?, event: AnActionEvent) {
    if (!Registry.`is`("ide.permissions.api.enabled")) return

    if (!FrontendProcessInfo.isGuest()) {
      return
    }

    // A null value means no permission is missing, so any earlier decoration is undone.
    val unsatisfiedPermissions = event.presentation.getClientProperty(ActionUtil.UNSATISFIED_PERMISSIONS)

    if (unsatisfiedPermissions == null) {
      restorePresentation(event.presentation)
      return
    }
    val isInPopup = isPopupPlace(event)
    val accessLevel = getAccessLevel(unsatisfiedPermissions)
    if (accessLevel is UnknownAccessLevel) {
      // Only the owner permission gets the host-only decoration, and isEnabled is not changed
      // here. Any other unknown access level is left undecorated.
      if (accessLevel.permission.id == owner.id) {
        if (!isDecorated(event.presentation, isInPopup, true)) decorateHostOnly(event.presentation, action, isInPopup)
      }
    }
    else {
      // The action stays enabled only in popups or when uiKind is NONE.
      event.presentation.isEnabled = isInPopup || event.uiKind == ActionUiKind.NONE

      if (!isDecorated(event.presentation, isInPopup, false)) decorateNotPermitted(event.presentation, action, isInPopup, event.place)
    }
  }

  private fun isPopupPlace(event: AnActionEvent): Boolean {
    // The "ICON_NAVIGATION" place counts as a popup even when uiKind is not Popup.
    return event.uiKind is ActionUiKind.Popup || event.place == "ICON_NAVIGATION"
  }

  private fun shouldSkip(backendActionId: String): Boolean {
    return backendActionId == "VcsGroups"
  }

  private fun isDecorated(presentation: Presentation, isInPopup: Boolean, hostOnly: Boolean): Boolean {
    // Because && binds tighter than ||, decorated text is enough on its own. Otherwise the tooltip
    // must be decorated, and for not-permitted actions the icon as well, since host-only
    // decoration never touches icons.
    return isTextDecorated(presentation) || isTooltipDecorated(presentation) && (hostOnly || isIconDecorated(presentation, isInPopup))
  }

  private fun isTextDecorated(presentation: Presentation): Boolean {
    // Null text counts as decorated, so text-less presentations never receive further decoration.
    val text = presentation.text ?: return true
    val presentationText = presentation.getClientProperty(decoratedTextKey) ?: return false
    return text == presentationText
  }

  /**
   * Checks the same icon that decorateNotPermitted replaces: the main icon in popups and the
   * disabled icon elsewhere.
   */
  private fun isIconDecorated(presentation: Presentation, isInPopup: Boolean) =
    if (isInPopup) isDecorated(presentation.icon) else isDecorated(presentation.disabledIcon)

  private fun decorateHostOnly(presentation: Presentation, action: AnAction?, isInPopup: Boolean) {
    if (isInPopup) {
      // In popups the host-only state shows in the text. Storing the result lets isTextDecorated
      // recognise it on the next update, so the message is not applied twice.
      presentation.text = CodeWithMeFrontendBundle.message("presentation.host.only.text", presentation.text)
      presentation.putClientProperty(decoratedTextKey, presentation.text)
    }
    else {
      // Saved so that restorePresentation can put the original tooltip back once the requirement
      // is met.
      presentation.putClientProperty(originalTooltipKey, presentation.getClientProperty(ActionButton.CUSTOM_HELP_TOOLTIP))

      val tooltip = ThinClientActionTooltip(presentation.text,
                                            action?.let { KeymapUtil.getFirstKeyboardShortcutText(it) },
                                            ).setDescription(CodeWithMeFrontendBundle.message("presentation.host.only.tooltip.text"))
      presentation.putClientProperty(ActionButton.CUSTOM_HELP_TOOLTIP, tooltip)
    }
  }

  private fun decorateNotPermitted(presentation: Presentation, action: AnAction?, isInPopup: Boolean, place: String) {
    // Restoring first makes the icon saved below the undecorated one. For example, with popup icon
    // X: restore is a no-op, X is saved, then the icon becomes the badged disabled form of X.
    restorePresentation(presentation)

    // Falls back to the generic permission icon when no usable disabled icon can be derived.
    val newIcon = getDisabledIcon(presentation)?.let { decorateIcon(it, place) } ?: AllIcons.CodeWithMe.CwmPermissions
    if (isInPopup) {
      presentation.putClientProperty(originalIconKey, presentation.icon)
      presentation.icon = newIcon
    }
    else {
      presentation.putClientProperty(originalDisabledIconKey, presentation.disabledIcon)
      presentation.disabledIcon = newIcon
    }
    // The original tooltip is saved before setRequestFullAccessTooltip replaces it, so it is not
    // lost.
    presentation.putClientProperty(originalTooltipKey, presentation.getClientProperty(ActionButton.CUSTOM_HELP_TOOLTIP))

    setRequestFullAccessTooltip(presentation, action, place)
  }

  private fun restorePresentation(presentation: Presentation) {
    // Only a tooltip of this decorator's type is replaced. If no original was saved, the tooltip
    // property becomes null.
    if (presentation.getClientProperty(ActionButton.CUSTOM_HELP_TOOLTIP) is ThinClientActionTooltip) {
      presentation.putClientProperty(ActionButton.CUSTOM_HELP_TOOLTIP, presentation.getClientProperty(originalTooltipKey))
    }
    // Each icon is restored only while it is currently decorated, so undecorated presentations
    // keep their own icons.
    if (isDecorated(presentation.disabledIcon)) {
      presentation.disabledIcon = presentation.getClientProperty(originalDisabledIconKey)
    }

    if (isDecorated(presentation.icon)) {
      presentation.icon = presentation.getClientProperty(originalIconKey)
    }
  }

  private fun getDisabledIcon(presentation: Presentation): Icon? {
    return if (presentation.disabledIcon != null) {
      presentation.disabledIcon
    }
    else {
      val icon = presentation.icon
      // Only icons that pass IconLoader.isGoodSize get a derived disabled form. Any other icon
      // yields null, which leads to the fallback permission icon.
      if (icon != null && IconLoader.isGoodSize(icon)) {
        ActionButtonLook.SYSTEM_LOOK.getDisabledIcon(icon)
      }
      else {
        null
      }
    }
  }
}
