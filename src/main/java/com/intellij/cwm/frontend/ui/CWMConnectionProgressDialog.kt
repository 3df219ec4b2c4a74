/*
 * Shows a modal, non-resizable progress dialog while the client waits for a host to accept its
 * connection, and reports back through the ConnectionProgressWindow contract. The connection code
 * passes pin bytes to pinHandler, which writes them as a fingerprint on the given coroutine scope.
 * It also watches isCancelled, which turns true once the user presses Cancel. When both host and
 * guest details are known, renderUserInfoPanel puts an HTML summary of the two identities into the
 * user-info area, and close ends the dialog with the OK exit code.
 */
package com.intellij.cwm.frontend.ui

import com.intellij.cwm.frontend.CodeWithMeFrontendBundle
import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.cwm.plugin.common.icons.CwmPluginCommonIcons
import com.intellij.cwm.plugin.common.ui.CWMConnectionDialog
import com.intellij.cwm.plugin.common.ui.UserInfo
import com.intellij.icons.AllIcons
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.text.HtmlBuilder
import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.platform.frontend.split.connection.comms.ConnectionProgressWindow
import com.intellij.platform.frontend.split.connection.comms.SecureWirePinHandler
import com.intellij.ui.ColorUtil
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.SpinningProgressIcon
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import javax.swing.Action
import javax.swing.Icon
import javax.swing.JComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class CWMConnectionProgressDialog(
  val cs: CoroutineScope
) : CWMConnectionDialog(), ConnectionProgressWindow {

  /**
   * Kotlin runs init blocks and property initializers in declaration order, so _isCancelled is
   * still uninitialized while init() builds the dialog; nothing reached from init() may read it.
   */
  init {
    title = "${CodeWithMeFrontendBundle.message("code.with.me.tm")} ${CodeWithMeFrontendBundle.message("connection.message.title")}"
    isUndecorated = false
    isResizable = false
    init()
  }

  /**
   * Starts false and is only ever set to true, by doCancelAction; nothing here resets it.
   */
  private val _isCancelled = MutableStateFlow(false)

  /**
   * A new handler object is returned on every read. Each byte is printed as a signed decimal and
   * joined with spaces, so bytes 12 and -3 give "12 -3". The any-modality context element lets the
   * update run while this modal dialog is open.
   */
  override val pinHandler: SecureWirePinHandler
    get() = object : SecureWirePinHandler {
      override fun handlePin(pin: ByteArray) {
        cs.launch(ModalityState.any().asContextElement()) {
          fingerprintString = pin.joinToString(" ") { it.toString() }
        }
      }
    }

  /**
   * Exposed only as a Flow, so callers can collect cancellation but cannot set it.
   */
  override val isCancelled: Flow<Boolean>
    get() = _isCancelled

  override fun createMiddlePane(): JComponent {
    return panel {
      buildWaitingForHostPanel(this)
    }
  }

  /**
   * The new UI uses a 4px bottom gap instead of 5, and resizableRow lets this row take the spare
   * height of the pane.
   */
  private fun buildWaitingForHostPanel(panel: Panel) = with(panel) {
    row {
      icon(SpinningProgressIcon()).customize(UnscaledGaps(bottom = if (ExperimentalUI.isNewUI()) 4 else 5, right = 4))
      label(CodeWithMeFrontendBundle.message("message.waiting.for.host")).bold().resizableColumn()
        .customize(UnscaledGaps(bottom = if (ExperimentalUI.isNewUI()) 4 else 5))
    }.resizableRow()
  }

  /**
   * If either side is unknown, the call returns without touching the user-info area.
   */
  fun renderUserInfoPanel(localUserInfo: UserInfo?, remoteUserInfo: UserInfo?) {
    if (remoteUserInfo == null || localUserInfo == null) return
    val content = panel {
      buildWorksWithCodeWithMePanel(remoteUserInfo, localUserInfo, this)
    }.withBorder(JBUI.Borders.empty())
    currentUserInfoPanel.setContent(content)
  }

  /**
   * The host line comes from the remote user and the guest line from the local user, each wrapped
   * at 43 characters. An organization row is added only when the remote user has one.
   */
  private fun buildWorksWithCodeWithMePanel(
    remoteUserInfo: UserInfo,
    localUserInfo: UserInfo,
    panel: Panel,
  ) = with(panel) {
    val hostString = formNameString(CodeWithMeFrontendBundle.message("connection.message.host.label"), remoteUserInfo.name, remoteUserInfo.email, true)
    row {
      text(hostString, 43).resizableColumn()
        .customize(UnscaledGaps(top = 10))
    }
    val guestString = formNameString(CodeWithMeFrontendBundle.message("connection.message.guest.label"), localUserInfo.name, localUserInfo.email, true)
    row {
      text(guestString, 43).resizableColumn()
        .customize(UnscaledGaps(top = 3))

    }
    remoteUserInfo.organization?.let {
      row {
        label(CodeWithMeCommonBundle.message("session.token.organization", it))
          .customize(UnscaledGaps(top = 10))
      }
    }
  }

  /**
   * Builds HTML such as "Host:&nbsp;name&nbsp;[icon] email", with the email drawn in the
   * context-help colour. Returns "" when both name and email are null. With only an email, the
   * email takes the first slot, the icon follows it and nothing comes after. Both callers pass
   * verified = true.
   */
  @NlsContexts.Label
  private fun formNameString(prefix: String, name: String?, email: String?, verified: Boolean): String {
    val builder = HtmlBuilder().append(HtmlChunk.text(prefix)).append(HtmlChunk.nbsp())

    val texts = buildList {
      name?.let { add(HtmlChunk.text(it)) }
      email?.let { add(HtmlChunk.text(it).wrapWith(HtmlChunk.font(ColorUtil.toHtmlColor(UIUtil.getContextHelpForeground())))) }
    }
    if (texts.isEmpty()) return ""

    builder.append(texts.first())

    if (verified) {
      builder
        .append(HtmlChunk.nbsp())
        .append(HtmlChunk.icon("AllIcons.CodeWithMe.CwmVerified", AllIcons.CodeWithMe.CwmVerified))
    }
    // A second entry exists only when both name and email were given. A plain space separates it,
    // where the earlier gaps are non-breaking, so the line can wrap before the email.
    texts.getOrNull(1)?.let {
      builder.appendRaw("&#32;")  // a plain space
        .append(it)
    }
    return builder.toString()
  }

  override val icon: Icon
    get() = CwmPluginCommonIcons.CodeWithMeProduct_64

  override val securityMessage: String
    get() = CodeWithMeCommonBundle.message("connection.dialog.message.security.code")

  /**
   * Cancel is the only button, so apart from the user cancelling, the dialog closes only through
   * close().
   */
  override fun createActions(): Array<Action> = arrayOf(cancelAction)

  /**
   * The flag is set before the superclass closes the dialog, so collectors of isCancelled already
   * see true as it goes away.
   */
  override fun doCancelAction() {
    _isCancelled.value = true
    super.doCancelAction()
  }

  /**
   * Unlike the Cancel path, this leaves isCancelled false.
   */
  fun close() {
    close(OK_EXIT_CODE)
  }
}
