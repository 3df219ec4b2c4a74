package com.intellij.cwm.plugin.common.users

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.cwm.plugin.common.CommonNotifications
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.codeWithMe.model.RdUserProperties
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList
import javax.swing.Icon

/**
 * The session's users as this client sees them, and whom it follows; the subclass binds these to the
 * session's model and does the protocol side.
 */
abstract class UserManager(val project: Project) : LifetimedService() {
  /** A listed user; connected until its properties say otherwise. */
  class ConnectableUser(val user: RdUserModel) {
    /**
     * Starts true; the subclass sets it to false when the user's properties say the user is
     * disconnected.
     */
    val connected = Property(true)
  }

  /**
   * registerUser fills users and connectableUsers together, so their entries match.
   */
  val users = ViewableList<RdUserModel>()
  val connectableUsers = ViewableList<ConnectableUser>()
  val followersList = ViewableList<RdUserModel>()
  /**
   * The subclass writes here; lead is the read-only view of it.
   */
  val leadProperty = Property<RdUserModel?>(null)
  val lead: IPropertyView<RdUserModel?> get() = leadProperty
  /**
   * Set and reset only by registerUser.
   */
  val me = Property<RdUserModel?>(null)

  /** True once the subclass has bound the model; user actions are offered only then. */
  val sessionEnabledProperty = Property(false)

  /** The lead followed last, kept after following stops. */
  var recentLead: IPropertyView<RdUserModel?> = Property(null)
    private set

  /**
   * A subclass may turn off every user action with this.
   */
  open val cwmActionsAllowed: Boolean get() = true

  fun setRecentLead(lead: IPropertyView<RdUserModel?>) {
    recentLead = lead
  }

  /** Lists [user] until [lifetime] ends; the local client's user is [me] for that time. */
  fun registerUser(lifetime: Lifetime, user: RdUserModel) {
    // The entry is removed again when the lifetime ends.
    users.addUnique(lifetime, user)
    // A new ConnectableUser for each registration, so its connected flag always starts true.
    connectableUsers.addUnique(lifetime, ConnectableUser(user))
    // Cleared only if me still holds this user, so a later registration's user stays.
    if (user.isMe) lifetime.bracketIfAlive({ me.value = user }, { if (me.value == user) me.value = null })
  }

  abstract fun startFollowing(user: RdUserModel)
  abstract fun stopFollowing()
  abstract fun jumpTo(user: RdUserModel)
  abstract fun requestFollowing(user: RdUserModel, force: Boolean)
  abstract fun requestStopFollowing(user: RdUserModel)
  abstract fun getUserProperties(user: RdUserModel): RdUserProperties?

  /** Follow (or stop following) and jump to, for users other than me while the session is enabled. */
  open fun createUserActions(user: RdUserModel): List<AnAction> {
    // No actions for the local user, before the session is bound, or when actions are turned off.
    if (user.isMe || !sessionEnabledProperty.value || !cwmActionsAllowed) return emptyList()
    // Decided when the list is built: if the lead changes later, the label and effect stay as they
    // were.
    val following = lead.value == user
    return listOf(
      userAction(if (following) "action.user.stop.following" else "action.user.follow", AllIcons.CodeWithMe.CwmFollow) {
        if (following) stopFollowing() else startFollowing(user)
      },
      userAction("action.user.jump.to", AllIcons.CodeWithMe.CwmJumpTo) { jumpTo(user) })
  }

  private fun userAction(key: String, icon: Icon, run: () -> Unit): AnAction =
    object : AnAction({ CodeWithMeCommonBundle.message(key) }, icon), DumbAware {
      override fun actionPerformed(e: AnActionEvent) = run()
    }

  companion object {
    fun getInstance(project: Project): UserManager = project.service()
  }
}

/**
 * The host is the user whose client id matches the owner's.
 */
fun RdUserModel.isHost(): Boolean = userId.clientIdValue == ClientId.ownerId.value

val RdUserModel.isMe: Boolean get() = userId.clientIdValue == ClientId.localId.value

/**
 * An empty id gives null rather than a ClientId.
 */
fun RdUserModel.getClientId(): ClientId? = userId.clientIdValue.takeIf { it.isNotEmpty() }?.let(::ClientId)

/**
 * The first host found; null until the host is registered.
 */
fun getHost(userManager: UserManager): RdUserModel? = userManager.users.firstOrNull { it.isHost() }

/** Marks the following requests this client sends, so its own handlers ignore their echo. */
object UserRequestFollowingCookie {
  /**
   * Anyone can read it; only using sets it.
   */
  var isLocalChange = false
    private set

  fun using(action: () -> Unit) {
    // The flag is a plain flag, not a count: a nested using clears it when the inner call ends.
    isLocalChange = true
    try {
      action()
    }
    finally {
      // Reset in finally, so an action that throws does not leave later requests marked as local.
      isLocalChange = false
    }
  }
}

object UserNotifications {
  /**
   * The title comes from the caller, and there is no icon.
   */
  fun showInfoNotification(project: Project, displayId: String, title: String, message: String) =
    show(project, displayId, message, null, title)

  /** Good news, such as voice chat being on, with the session's access icon. */
  fun showGreenNotification(project: Project, displayId: String, message: String) =
    show(project, displayId, message, AllIcons.CodeWithMe.CwmAccess)

  /** Forced: follows at once and says so; otherwise following starts from the notification's action. */
  fun askForFollowOtherUser(project: Project, user: RdUserModel, force: Boolean, onAccept: () -> Unit) {
    // Forced: following starts before the notice shows, and the notice has no follow button.
    if (force) onAccept()
    show(project, "cwm.user.following.request",
         CodeWithMeCommonBundle.message(if (force) "user.following.forced" else "user.following.request", user.name),
         AllIcons.CodeWithMe.CwmFollow, accept = onAccept.takeUnless { force })
  }

  fun showFollowingRetargetNotification(project: Project, fromUser: RdUserModel, toUser: RdUserModel) =
    show(project, "cwm.user.following.retarget",
         CodeWithMeCommonBundle.message("user.following.retarget", fromUser.name, toUser.name), AllIcons.CodeWithMe.CwmFollow)

  private fun show(project: Project, displayId: String, message: String, icon: Icon?,
                   title: String = CodeWithMeCommonBundle.message("notification.title"), accept: (() -> Unit)? = null) {
    val notification = CommonNotifications.createNotification(displayId, title, message, icon)
    // The only button carries the follow text.
    if (accept != null) notification.addAction(object : AnAction(CodeWithMeCommonBundle.message("action.user.follow")) {
      override fun actionPerformed(e: AnActionEvent) {
        // Expired before accept runs, so the notification goes away even if accept throws.
        notification.expire()
        accept()
      }
    })
    notification.notify(project)
  }
}

/** Tells who is active where; the frontend answers from the remote host's models. */
abstract class CWMUserFocusHost(@Suppress("UNUSED_PARAMETER") project: Project) {
  abstract fun serverNotify(document: Document, clientId: ClientId)
  abstract fun getActiveClients(editor: Editor, file: VirtualFile?): List<ClientId>
  abstract fun getLeadActiveToolWindowId(): String?
}
