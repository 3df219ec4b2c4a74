package com.intellij.cwm.plugin.common.telephony

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.cwm.plugin.common.CommonNotifications
import com.intellij.icons.AllIcons
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.intellij.openapi.util.registry.Registry
import com.intellij.util.messages.Topic
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IOptPropertyView
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal

/** Told on the project's bus of each telephony session; the lifetime ends with the session. */
interface TelephonySessionListener {
  fun telephonySessionCreated(lifetime: Lifetime, session: TelephonySession)

  companion object {
    // Published on the project's message bus by createSession.
    val TOPIC = Topic("telephony session", TelephonySessionListener::class.java)
  }
}

/**
 * Per-session state. Each signal carries whether a user turned camera or sharing on or off, and
 * that user.
 */
class TelephonySession {
  val screenSharingEnabled = Property(false)
  val cameraEnabled = Property(false)
  val microphoneEnabled = Property(false)
  val conferenceJoined = Property(false)
  val userEnabledCamera = Signal<Pair<Boolean, RdUserModel>>()
  val userEnabledSharing = Signal<Pair<Boolean, RdUserModel>>()
}

/** Holds the project's one telephony session; the subclass tells who is in the call and where its room is. */
abstract class TelephonyManager(val project: Project) {
  /**
   * Null while there is no session; its end resets this to null.
   */
  private val session = Property<TelephonySession?>(null)
  /**
   * Only the latest definition is kept, so that it can be ended before the next session starts.
   */
  private var sessionDefinition: LifetimeDefinition? = null

  /** Join the call as soon as the host turns telephony on. */
  val joinCallOnStart: Boolean get() = Registry.`is`("cwm.telephony.join.call.on.start", true)

  val telephonySessionView: IPropertyView<TelephonySession?> get() = session

  abstract fun getUserCount(): IOptPropertyView<Int>
  abstract fun getJitsiRoomUrl(): String?

  /** A session until [lifetime] ends (or [terminateSession]), in place of any other; it joins the room. */
  fun createSession(lifetime: Lifetime) {
    // Ends any earlier session first, so its end resets the property before the new session sets
    // it.
    terminateSession()
    // Nested, so the session ends with the given lifetime or with terminateSession, whichever
    // comes first.
    val definition = lifetime.createNested().also { sessionDefinition = it }
    val newSession = TelephonySession()
    // The property is set only while the definition is alive.
    definition.bracketIfAlive({ session.value = newSession }, { session.value = null })
    // Listeners get the session's lifetime, so their work ends with this session, not with the
    // project.
    project.messageBus.syncPublisher(TelephonySessionListener.TOPIC).telephonySessionCreated(definition, newSession)
    // With no room URL, the session exists but is not marked as joined.
    getJitsiRoomUrl()?.let {
      BrowserUtil.browse(it)
      // Marked as joined once the browser is asked to open the room, without waiting for the page.
      newSession.conferenceJoined.value = true
    }
  }

  fun terminateSession() {
    sessionDefinition?.terminate()
  }

  /** Offers once to join while others are in the call and this client has no session. */
  fun adviseOnCount() {
    // Offered at most once per project lifetime, even if the guest ignores it or a session later
    // ends.
    var offered = false
    getUserCount().advise(project.lifetime) { count ->
      if (offered || count <= 0 || session.value != null) return@advise
      // Set before the notification, so later count changes add no second offer.
      offered = true
      val notification = CommonNotifications.createNotification(
        "cwm.telephony.join.offer", CodeWithMeCommonBundle.message("notification.title"),
        CodeWithMeCommonBundle.message("notification.telephony.join.offer"), AllIcons.CodeWithMe.CwmAccess)
      notification.addAction(object : AnAction(CodeWithMeCommonBundle.message("notification.telephony.join.action")) {
        override fun actionPerformed(e: AnActionEvent) {
          notification.expire()
          // Checked again, because a session may have started while the notification stayed open.
          if (session.value == null) createSession(project.lifetime)
        }
      }).notify(project)
    }
  }

  companion object {
    fun getInstance(project: Project): TelephonyManager = project.service()
  }
}
