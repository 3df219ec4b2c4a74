/*
 * Mirrors a protocol UserModel into the inherited UserManager state: remote users, followers, the
 * followed lead and per-user connected flags flow in, while local follow, jump and request calls
 * write back into the same model. bindWithModel must run before any other member, because they all
 * read the lateinit model. Requests fired locally are wrapped in UserRequestFollowingCookie, so
 * this manager's own advise handlers can see isLocalChange and return early instead of reacting to
 * themselves.
 */
package com.intellij.cwm.frontend.users

import com.intellij.cwm.frontend.notifications.GuestNotifications
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.cwm.plugin.common.users.UserNotifications
import com.intellij.cwm.plugin.common.users.UserRequestFollowingCookie
import com.intellij.cwm.plugin.common.users.isHost
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.platform.frontend.split.FrontendProcessInfo
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.RdUserFollowingRequest
import com.jetbrains.codeWithMe.model.RdUserFollowingRetarget
import com.jetbrains.codeWithMe.model.RdUserId
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.codeWithMe.model.RdUserProperties
import com.jetbrains.codeWithMe.model.UserModel
import com.jetbrains.rd.platform.RdConstants
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.flowInto
import com.jetbrains.thinclient.unattendedHost.ThinClientUnattendedHostControlHost

/**
 * User management service.
 */
class ThinClientUserManager(project: Project) : UserManager(project) {
  /**
   * Assigned only in bindWithModel; reading it earlier throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var model: UserModel

  override val cwmActionsAllowed: Boolean
    get() = !FrontendProcessInfo.isController()

  internal fun bindWithModel(userModel: UserModel) {
    model = userModel

    // Each connectable user's connected flag follows the model's per-user connected property for
    // the entry's lifetime; users with no properties entry are left untouched.
    connectableUsers.view(serviceLifetime) { connectableUserLt, _, connectableUser ->
      model.userProperties[connectableUser.user.userId]?.connected?.flowInto(connectableUserLt, connectableUser.connected)
    }

    // Registration is scoped to lt, the lifetime of that map entry, and the stored copy has a
    // sanitized name.
    model.users.view(serviceLifetime) { lt, _, rdUserModel ->
      registerUser(lt, rdUserModel.sanitizeUser())
    }

    // Followers.
    model.followers.view(serviceLifetime) { lt, _, userId ->
      val user = model.users[userId] ?: error("Can not find user with ID ${userId}. Aru you following yourself?")
      if (logger.isDebugEnabled) logger.debug("New follower: ${user.userId.clientIdValue} : ${user.name}")
      // The follower stays in followersList only while its entry in followers lives; an unknown id
      // throws IllegalStateException above.
      followersList.addUnique(lt, user)
    }

    // A null id clears the lead; an id missing from users also leaves leadProperty null.
    model.follow.advise(serviceLifetime) { userId ->
      if (userId == null) {
        if (logger.isDebugEnabled) logger.debug("Stop following")
      }
      else {
        if (logger.isDebugEnabled) logger.debug("Follower user $userId")
      }
      leadProperty.value = userId?.let { model.users[it] }
    }

    // Following request.
    model.followingRequest.advise(serviceLifetime) { request ->
      if (UserRequestFollowingCookie.isLocalChange) return@advise

      // An unknown user throws; for a known user, startFollowing runs only if the prompt is
      // accepted.
      val user = model.users[request.userId] ?: error("Can not find user with ID ${request.userId}. Are you following yourself?")
      if (logger.isDebugEnabled) logger.debug("New follow request: ${user.userId.clientIdValue} : ${user.name}")
      UserNotifications.askForFollowOtherUser(project, user, request.force) {
        startFollowing(user)
      }
    }

    // Stop following request.
    model.stopFollowingRequest.advise(serviceLifetime) { userId ->
      if (UserRequestFollowingCookie.isLocalChange) return@advise
      // A remote stop request must name this client's own user, otherwise check throws
      // IllegalStateException.
      check(me.value?.userId == userId) { "This request should be addressed to me. Instead we are trying to stop other user's following." }

      // Acts only while following, so a repeated request shows no second notification.
      if (lead.value != null) {
        if (logger.isDebugEnabled) logger.debug("Stop following request")
        stopFollowing()
        GuestNotifications.showFollowingStoppedNotification(project)
      }
    }

    // Retarget following.
    model.followingRetarget.advise(serviceLifetime) { retarget ->
      UserNotifications.showFollowingRetargetNotification(project, retarget.fromUser, retarget.toUser)
    }

    // Enabling the session is deferred to the UI thread, after every subscription above exists.
    application.invokeLater {
      sessionEnabledProperty.set(true)
    }
  }

  /** Fixes user names to comply with name pattern rules. */
  private fun RdUserModel.sanitizeUser(): RdUserModel {
    // Each character matched by notAllowedNameCharactersRegex becomes an underscore; userId and
    // colorBucket are kept.
    return RdUserModel(
      userId,
      name.replace(RdConstants.notAllowedNameCharactersRegex, "_"),
      colorBucket,
    )
  }

  override fun jumpTo(user: RdUserModel) {
    if (logger.isDebugEnabled) logger.debug("Jump to ${user.userId}")
    model.jumpTo.fire(user.userId)
  }

  override fun startFollowing(user: RdUserModel) {
    // singleOrNull gives null when no entry, or more than one, equals user, so follow is then
    // cleared instead of set.
    val userId = model.users.singleOrNull { it.value == user }?.key
    model.follow.value = userId

    setRecentLead(Property(lead.value))
  }

  override fun stopFollowing() {
    // The lead is captured first, because clearing follow makes the handler above set leadProperty
    // to null.
    val tmpLead = Property(lead.value)
    model.follow.value = null

    setRecentLead(tmpLead)
  }

  override fun requestFollowing(user: RdUserModel, force: Boolean) {
    // The cookie marks this fire as local, so the followingRequest handler above skips it.
    UserRequestFollowingCookie.using {
      model.followingRequest.fire(RdUserFollowingRequest(user.userId, force))
    }
  }

  override fun requestStopFollowing(user: RdUserModel) {
    UserRequestFollowingCookie.using {
      model.stopFollowingRequest.fire(user.userId)
    }
  }

  /** Searches for user model with provided [id]. */
  fun getUserById(id: RdUserId): RdUserModel? {
    return model.users[id]
  }

  /** Gets user properties. */
  override fun getUserProperties(user: RdUserModel): RdUserProperties? {
    return model.userProperties[user.userId]
  }

  override fun createUserActions(user: RdUserModel): List<AnAction> {
    // Null when any link in this chain of session values is absent.
    val controlSession = ThinClientUnattendedHostControlHost.getInstance().session.value
      ?.model
      ?.session
      ?.value
    // The kick action, after a separator, appears only with a control session and only for
    // non-host users.
    if (controlSession != null && !user.isHost()) {
      return super.createUserActions(user) + listOf(Separator(), createKickAction(controlSession, user))
    }

    return super.createUserActions(user)
  }

  companion object {
    private val logger = Logger.getInstance(ThinClientUserManager::class.java)
  }
}
