/*
 * Shows guest-side messages: modal dialogs when a session, license or connection ends, and balloon
 * notifications about free-session time, following and voice chat. Each dialog method builds a
 * CWMDefaultDialog from a project (which may be null), a title, a message and the caller's onClose
 * callback. It then marks the dialog modal, adds an OK button with an empty action, and shows it
 * at once. Methods taking a nullable message fall back to bundled default text. Balloon methods
 * tag notifications with DisplayId values, and the remaining-time warning reads its minute count
 * from CwmConnectionStatusService.
 */
package com.intellij.cwm.frontend.notifications

import com.intellij.cwm.frontend.CodeWithMeFrontendBundle
import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.cwm.plugin.common.connection.CwmConnectionStatusService
import com.intellij.cwm.plugin.common.ui.CWMDefaultDialog
import com.intellij.cwm.plugin.common.users.UserNotifications
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.jetbrains.rd.platform.codeWithMe.PlatformSplitBundle
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import java.util.concurrent.TimeUnit

/**
 * Stateless holder; every method builds and shows its dialog or notification in one call, so
 * callers need no setup order.
 */
object GuestNotifications {
  /**
   * Uses the license-ended title, as the kicked-by-host dialog does, but adds a time-is-up header
   * above the message.
   */
  fun showFreeSessionEndedDialog(project: Project? = null,
                                 onClose: (() -> Unit)? = null) {
    CWMDefaultDialog.createBuilder(project, CodeWithMeCommonBundle.message("license.ended.title"),
                                   CodeWithMeFrontendBundle.message("license.time.is.up.message"),
                                   onClose)
      .withModalFlag(true)
      .withHeader(CodeWithMeCommonBundle.message("license.time.is.up.header"))
      .withOk { }
      .build()
      .show()
  }

  /**
   * Unlike the free-session dialog, this one has no header and keeps the builder's default OK
   * label.
   */
  fun showGuestLimitReachedDialog(project: Project? = null,
                                  onClose: (() -> Unit)? = null) {
    CWMDefaultDialog.createBuilder(project, CodeWithMeFrontendBundle.message("license.limit.cant.join.title"),
                                   CodeWithMeFrontendBundle.message("notification.guest.limit.reached.text"),
                                   onClose)
      .withModalFlag(true)
      .withOk { }
      .build()
      .show()
  }

  fun showNoRetriesLeftDialog(project: Project? = null, onClose: (() -> Unit)? = null) {
    CWMDefaultDialog.createBuilder(project, CodeWithMeFrontendBundle.message("notification.error.no.retries.left.title"),
                                   CodeWithMeFrontendBundle.message("notification.error.no.retries.left.message"),
                                   onClose)
      .withModalFlag(true)
      .withOk { }
      .build()
      .show()
  }

  /**
   * Same title as the free-session-ended dialog, but with its own header and the OK button
   * relabelled with the close-button text.
   */
  fun showKickedByHostDialog(project: Project? = null, onClose: (() -> Unit)? = null) {
    CWMDefaultDialog.createBuilder(project, CodeWithMeCommonBundle.message("license.ended.title"),
                                   CodeWithMeFrontendBundle.message("license.kicked.by.host"),
                                   onClose)
      .withModalFlag(true)
      .withHeader(CodeWithMeCommonBundle.message("license.ended"))
      .withOk({ }, PlatformFrontendSplitBundle.message("notification.close.button.text"))
      .build()
      .show()
  }

  /**
   * A null message falls back to the generic session-ended text; a non-null one, even if empty, is
   * shown as given.
   */
  fun showSessionEndedByHostDialog(message: String?, project: Project? = null, onClose: (() -> Unit)? = null) {

    CWMDefaultDialog.createBuilder(project, CodeWithMeFrontendBundle.message("session.ended.title"),
                                   message ?: CodeWithMeFrontendBundle.message("session.ended.message"), onClose)
      .withModalFlag(true)
      .withOk({ }, PlatformFrontendSplitBundle.message("notification.close.button.text"))
      .build()
      .show()
  }

  /**
   * Title and message are resolved first, with the bundled exiting text used only when message is
   * null.
   */
  fun showCwmHostExitingDialog(message: String?, project: Project? = null, onClose: (() -> Unit)? = null) {
    val titleToUse = CodeWithMeFrontendBundle.message("notification.error.dialog.cwm.host.exiting.title")
    val messageToUse = message
                       ?: CodeWithMeFrontendBundle.message("notification.error.dialog.cwm.host.exiting.message")

    CWMDefaultDialog.createBuilder(project, titleToUse, messageToUse, onClose)
      .withModalFlag(true)
      .withOk({ }, PlatformFrontendSplitBundle.message("notification.close.button.text"))
      .build()
      .show()
  }

  /**
   * Takes no project and passes null to the builder, and message is required because there is no
   * fallback text.
   */
  fun showSessionNotFoundDialog(
    message: String,
    onClose: (() -> Unit)? = null,
  ) {
    CWMDefaultDialog.createBuilder(null, CodeWithMeFrontendBundle.message("notification.session.not.found.title"),
                                   message,
                                   onClose)
      .withModalFlag(true)
      .withOk { }
      .build()
      .show()
  }

  /**
   * Generic connection-error dialog; a null message falls back to the bundled connection-error
   * text.
   */
  fun showCwmErrorDialog(message: String?, project: Project? = null, onClose: (() -> Unit)? = null) {
    val titleToUse = CodeWithMeFrontendBundle.message("notification.error.dialog.connection.error.title")
    val messageToUse = message
                       ?: CodeWithMeFrontendBundle.message("notification.error.dialog.connection.error.message")

    CWMDefaultDialog.createBuilder(project, titleToUse,
                                   messageToUse, onClose)
      .withModalFlag(true)
      .withOk { }
      .build()
      .show()
  }

  /**
   * Declined connection: a null message falls back to the bundled declined text, and the OK button
   * shows the close label.
   */
  fun showCwmConnectionDeclinedDialog(message: String?, project: Project? = null, onClose: (() -> Unit)? = null) {
    CWMDefaultDialog.createBuilder(project, CodeWithMeFrontendBundle.message("notification.error.dialog.connection.declined.title"),
                                   message
                                   ?: CodeWithMeFrontendBundle.message("notification.error.dialog.connection.declined.message"), onClose)
      .withModalFlag(true)
      .withOk({ }, PlatformFrontendSplitBundle.message("notification.close.button.text"))
      .build()
      .show()
  }

  /**
   * Needs a non-null project, because the notification is posted to it.
   */
  fun showNMinutesLeftNotification(project: Project) {
    val connectionStatusService = CwmConnectionStatusService.getInstance()
    // toMinutes truncates, so 299999 ms gives 4 and 59999 ms gives 0; if no remaining time is
    // known, the count defaults to 1.
    val minutesLeft = connectionStatusService.freeSessionRemainingTimeMs.value?.let {
      TimeUnit.MILLISECONDS.toMinutes(it).toInt()
    } ?: 1

    val notification = GuestNotificationBase.createNotification(
      displayId = DisplayId.N_MINUTES_LEFT.value,
      title = CodeWithMeFrontendBundle.message(
        "license.five.minutes.left.header",
        if (minutesLeft == 1) 0 else 1,  // Plural form
        minutesLeft
      ),
      content = CodeWithMeFrontendBundle.message("license.five.minutes.left.message"),
      icon = AllIcons.CodeWithMe.CwmAccess,
    )
    notification.notify(project)
  }

  /**
   * Info balloon titled with the product name rather than a message-specific title.
   */
  fun showFollowingStoppedNotification(project: Project) {
    UserNotifications.showInfoNotification(project, DisplayId.FOLLOWING_STOPPED.value,
                                           PlatformSplitBundle.message("product.name"),
                                           CodeWithMeCommonBundle.message("circle.control.user.state.following.stopped"))
  }

  fun showTelephonyEnabledNotification(project: Project) {
    UserNotifications.showGreenNotification(
      project = project,
      displayId = DisplayId.VOICE_CHAT_ENABLED.value,
      message = CodeWithMeCommonBundle.message("notification.telephonyEnabled.message")
    )
  }

  /**
   * Reuses the VOICE_CHAT_ENABLED id, so the enabled and disabled messages share one display id.
   */
  fun showTelephonyDisabledNotification(project: Project) {
    UserNotifications.showGreenNotification(
      project = project,
      displayId = DisplayId.VOICE_CHAT_ENABLED.value,
      message = CodeWithMeCommonBundle.message("notification.telephonyDisabled.message")
    )
  }

  /**
   * Each value is the displayId string passed when a guest notification is created.
   */
  enum class DisplayId(val value: String) {
    N_MINUTES_LEFT("cwm.guest.session.nmins_left"),
    PASTE_URL_FROM_CLIPBOARD("cwm.guest.welcome.paste_url_from_clipboard"),
    FOLLOWING_STOPPED("cwm.guest.following.stopped"),
    VOICE_CHAT_ENABLED("cwm.guest.telephony.voice_chat_enabled")
  }
}
