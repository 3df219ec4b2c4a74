/*
 * On a guest client, links the protocol's telephony model to the local telephony session. When the
 * model extension is created, the listener either starts a session while telephony is enabled or
 * ends the session with the extension. It then mirrors the session's own media and join state into
 * guest properties on the model, and feeds other users' camera and sharing states back into the
 * session. The user count comes from the model's counter, and the room URL from a registered
 * JitsiUrlProvider.
 */
package com.intellij.cwm.frontend.telephony

import com.intellij.cwm.plugin.common.telephony.TelephonyManager
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.cwm.plugin.common.users.isMe
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.Project
import com.intellij.platform.frontend.split.FrontendProcessInfo
import com.jetbrains.codeWithMe.model.TelephonyModel
import com.jetbrains.codeWithMe.model.TelephonyProperties
import com.jetbrains.rd.protocol.SolutionExtListener
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IOptPropertyView
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.flowInto
import com.jetbrains.rd.util.reactive.viewNotNull
import com.jetbrains.rd.util.reactive.whenTrue

class ThinClientTelephonyManager(project: Project) : TelephonyManager(project) {

  /**
   * Reacts to creation of the telephony model extension for a client project session.
   */
  class MyListener : SolutionExtListener<TelephonyModel> {
    override fun extensionCreated(lifetime: Lifetime, session: ClientProjectSession, model: TelephonyModel) {
      // On the host side it returns at once, so none of the subscriptions below are made.
      if (!FrontendProcessInfo.isGuest()) return
      
      val manager = TelephonyManager.getInstance(session.project)

      // With join-on-start, a session is created each time telephonyEnabled turns true, living
      // only while it stays true.
      if (manager.joinCallOnStart) {
        model.telephonyEnabled.whenTrue(lifetime) { sessionLifetime ->
          manager.createSession(sessionLifetime)
        }
      }
      else {
        // Without join-on-start, sessions are started elsewhere and are only ended here, when the
        // extension's lifetime ends.
        lifetime.onTermination {
          manager.terminateSession()
        }
      }
      manager.adviseOnCount()

      // Runs once per non-null session, with a lifetime that ends when the session view changes or
      // clears.
      manager.telephonySessionView.viewNotNull(lifetime) { sessionLifetime, telephonySession ->
        val telephonyProperties = TelephonyProperties()
        // Each session publishes a fresh properties object, so the host never sees values from a
        // previous session.
        model.guestUserTelephonyProperties.set(telephonyProperties)
        // Every later change of the session's state is pushed into the published properties until
        // the session ends.
        telephonySession.screenSharingEnabled.flowInto(sessionLifetime, telephonyProperties.isSharingEnabled)
        telephonySession.cameraEnabled.flowInto(sessionLifetime, telephonyProperties.isCameraEnabled)
        telephonySession.microphoneEnabled.flowInto(sessionLifetime, telephonyProperties.isMicrophoneEnabled)
        telephonySession.conferenceJoined.flowInto(sessionLifetime, telephonyProperties.isJoinedToCall)
        sessionLifetime.onTermination {
          model.guestUserTelephonyProperties.set(null)
        }
        val userManager = UserManager.getInstance(session.project)
        // Removal events have no new value and are skipped, as are users without properties.
        userManager.users.advise(sessionLifetime) { userAction ->
          val user = userAction.newValueOpt ?: return@advise
          val properties = userManager.getUserProperties(user) ?: return@advise
          // The local user is excluded, so only other users' camera and sharing flags reach the
          // session, paired with that user.
          if (!user.isMe) {
            // These subscriptions end with the session they feed.
            properties.telephonyProperty.advise(sessionLifetime) { prop ->
              prop?.isCameraEnabled?.flowInto(sessionLifetime, telephonySession.userEnabledCamera) { enabled ->
                enabled to user
              }
              prop?.isSharingEnabled?.flowInto(sessionLifetime, telephonySession.userEnabledSharing) { enabled ->
                enabled to user
              }
            }
          }
        }
      }
      (TelephonyManager.getInstance(session.project) as? ThinClientTelephonyManager)?.let {
        // Only applies when the registered manager is this class, and keeps the counter in step
        // with the model until the extension ends.
        model.telephonyUsersCounter.flowInto(lifetime, it.counter)
      }
    }
  }

  /**
   * Exposes the counter that the model feeds in the listener.
   */
  override fun getUserCount(): IOptPropertyView<Int> = counter

  override fun getJitsiRoomUrl(): String? {
    // At least one provider must be registered, since first() throws on an empty list, and any
    // providers after the first are ignored.
    return JitsiUrlProvider.EP_NAME.extensionList.first().getJitsiUrl()
  }

  /**
   * Holds 0 until the model's counter flows into it.
   */
  internal val counter: OptProperty<Int> = OptProperty(0)

}
