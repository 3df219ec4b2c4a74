/*
 * Checks the guest's voice-chat handling. The host's telephony model starts and ends a session
 * view, call states are mirrored both ways, and on/off notices and a join offer appear. System
 * properties for the server URL, the UI mode and joining on start are read when the test is
 * constructed and restored after each test.
 */
package com.intellij.cwm.frontend

import com.intellij.cwm.plugin.common.telephony.TelephonyManager
import com.intellij.notification.Notifications
import com.intellij.openapi.components.service
import com.jetbrains.codeWithMe.model.*
import com.jetbrains.thinclient.ui.DisconnectHelper
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import javax.swing.JButton
import javax.swing.SwingUtilities

class TelephonyTest : GuestTestBase() {
  private val keys = listOf("cwm.telephony.server.url", "ide.experimental.ui", "cwm.telephony.join.call.on.start")
  private val old = keys.map(System::getProperty)

  @AfterEach
  fun restore() = keys.zip(old).forEach { (k, v) -> v?.let { System.setProperty(k, v) } ?: System.clearProperty(k) }

  /** A session while telephony is on; states mirrored both ways; on/off notices. */
  @Test
  fun mirrored() {
    System.setProperty(keys[0], "http://localhost/")
    System.setProperty(keys[1], "false")
    val um = host.solution.userModel
    val ids = listOf("Guest", "Host").map(::RdUserId)
    for (id in ids) {
      um.users[id] = RdUserModel(id, id.clientIdValue, 0)
      // Each user gets telephony properties so that sharing flags can be set on both.
      um.userProperties[id] = RdUserProperties().apply { telephonyProperty.set(TelephonyProperties()) }
    }
    val model = host.solution.getOrCreateExtension(TelephonyModel::class.java)
    start()
    val tm = project.service<TelephonyManager>()
    model.telephonyEnabled.set(true)
    // Enabling telephony creates the session view; the next assertion shows it has already joined
    // the conference.
    val s = tm.telephonySessionView.value!!
    val p = model.guestUserTelephonyProperties.value!!
    // Turning the camera on locally is mirrored into the guest properties that the host sees.
    s.cameraEnabled.set(true)
    assertTrue(s.conferenceJoined.value && p.isJoinedToCall.value && p.isCameraEnabled.value)
    val seen = mutableListOf<String>()
    s.userEnabledSharing.advise(session.lifetime) { seen += it.second.name }
    ids.forEach { um.userProperties[it]!!.telephonyProperty.value!!.isSharingEnabled.set(true) }
    // Both users enable sharing, yet only the host is reported.
    assertEquals(listOf("Host"), seen)
    model.telephonyUsersCounter.set(3)
    assertEquals(3, tm.getUserCount().valueOrNull)
    // The room URL is the server URL followed by the session id.
    assertEquals("http://localhost/${host.sessionId}", tm.getJitsiRoomUrl())
    model.telephonyEnabled.set(false)
    assertNull(tm.telephonySessionView.value ?: model.guestUserTelephonyProperties.value)
    flush()
    assertEquals(listOf("Voice chat is on.", "Voice chat is off."), Notifications.of(project).map { it.content })
    System.clearProperty(keys[0])
    // Without the server URL property there is no room URL.
    assertNull(tm.getJitsiRoomUrl())
  }

  /** With join on start off: one offer while others are in the call; its action joins; the session ends with the session. */
  @Test
  fun offered() {
    System.setProperty(keys[2], "false")
    val model = host.solution.getOrCreateExtension(TelephonyModel::class.java)
    model.telephonyEnabled.set(true)
    start()
    val tm = project.service<TelephonyManager>()
    // The count goes 2, 0, 1, and a single join offer results.
    listOf(2, 0, 1).forEach(model.telephonyUsersCounter::set)
    flush()
    assertNull(tm.telephonySessionView.value)
    // The join offer's only button, found in the notifications area.
    val join = find<java.awt.Container>("notifications").allParts().single { it is JButton } as JButton
    SwingUtilities.invokeAndWait(join::doClick)
    assertNotNull(model.guestUserTelephonyProperties.value)
    DisconnectHelper.disconnect()
    // Disconnecting ends the telephony session.
    assertNull(tm.telephonySessionView.value)
  }
}
