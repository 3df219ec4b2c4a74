/*
 * Tests the users frontend against a fake remote host. Each test puts users into the solution's
 * user model with addUser, starts the client, drives the model from the host side, and then checks
 * what UserManager reports, which notifications were posted and what the model received. An
 * init-time subscription collects the host's jump requests in jumps, so any test can assert on
 * them. The popup helpers find the single showing JWindow and walk its component tree, so the kick
 * test can read its rows and click their buttons on the Swing thread.
 */
package com.intellij.cwm.frontend

import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.*
import com.jetbrains.codeWithMe.model.*
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.thinclient.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.awt.*
import javax.swing.*

fun RemoteHost.addUser(id: String, name: String = id) = with(solution.userModel) {
  userProperties[RdUserId(id)] = RdUserProperties()
  users[RdUserId(id)] = RdUserModel(RdUserId(id), name, 0)
}

/**
 * Walks depth-first with the component itself first, and a component that is not a container gives
 * only itself.
 */
fun Component.allParts(): List<Component> = listOf(this) + (this as? Container)?.components.orEmpty().flatMap { it.allParts() }

/**
 * single throws unless exactly one JWindow is showing, so this fails when there is no popup and
 * when there are two.
 */
fun popupParts() = Window.getWindows().single { it is JWindow && it.isShowing }.allParts()

fun popupTexts() = popupParts().mapNotNull { (it as? JLabel)?.text ?: (it as? AbstractButton)?.text }

/** Buttons in the popup row of user [name]. */
fun popupRow(name: String) = popupParts().first { (it as? JLabel)?.text == name }.parent.allParts().filterIsInstance<JButton>()

/**
 * invokeAndWait returns only after doClick has run the button's listeners on the Swing thread, so
 * the test's next check sees their effect.
 */
fun clickOn(c: Component) = SwingUtilities.invokeAndWait { (c as AbstractButton).doClick() }

class UsersTest : GuestTestBase() {
  private val model = host.solution.userModel
  private val jumps = mutableListOf<String>()

  init {
    // The subscription uses the eternal lifetime, so jumps also gets the requests fired while
    // start() runs.
    model.jumpTo.advise(Lifetime.Eternal) { jumps += it.clientIdValue }
  }

  /** Users, followers, following and the host's requests, through the session's user model. */
  @Test
  fun usersAndFollowing() {
    host.addUser("Guest")
    host.addUser("Bob", "B<o>b")
    start()
    host.addUser("Ann")
    val um = UserManager.getInstance(project)
    // Bob was added as B<o>b but is listed as B_o_b here, while followersList further down gives
    // the raw B<o>b.
    assertEquals(listOf("Guest", "B_o_b", "Ann"), um.users.map { it.name })
    assertEquals("Guest", um.me.value?.name)
    model.userProperties[RdUserId("Bob")]!!.connected.set(true)
    // Only Bob's connected flag was set, so Guest and Ann read false.
    assertEquals(listOf(false, true, false), um.connectableUsers.map { it.connected.value })
    model.followers += RdUserId("Bob")
    assertEquals("B<o>b", um.followersList.single().name)
    model.followers.clear()
    model.users.remove(RdUserId("Bob"))
    assertEquals(0, um.followersList.size)
    assertEquals(2, um.connectableUsers.size)

    // The destructuring depends on order: after Bob's removal the users are Guest, then Ann.
    val (guest, ann) = um.users
    um.startFollowing(ann)
    assertEquals(ann.userId, model.follow.value)
    um.stopFollowing()
    assertNull(um.lead.value)
    assertEquals(ann, um.recentLead.value)
    model.follow.value = ann.userId
    assertEquals(ann, um.lead.value)
    model.stopFollowingRequest.fire(guest.userId)
    assertNull(model.follow.value)
    // The request is fired again with follow already null, and the test only expects this not to
    // throw.
    model.stopFollowingRequest.fire(guest.userId)

    model.followingRequest.fire(RdUserFollowingRequest(ann.userId, false))
    assertNull(um.lead.value)
    // Notification.notify adds to the list later on the Swing thread, so the list is flushed
    // before it is read.
    flush()
    // A request with false does not move the lead by itself; running the notification's single
    // action makes Ann the lead.
    Notifications.of(project).last().actions.single().actionPerformed(AnActionEvent(Presentation(), "", project))
    assertEquals(ann, um.lead.value)
    model.follow.value = null
    um.requestFollowing(ann, true)
    assertNull(um.lead.value)
    model.followingRequest.fire(RdUserFollowingRequest(ann.userId, true))
    assertEquals(ann, um.lead.value)
    model.followingRetarget.fire(RdUserFollowingRetarget(guest, ann))
    um.jumpTo(ann)
    flush()
    // The whole list is compared, so any other notification left in the project's list fails this
    // check.
    assertEquals(listOf("Following stopped.", "You now follow Ann, as they asked.", "Following moved from Guest to Ann."),
                 Notifications.of(project).map { it.content })
    // The list holds exactly one jump, the one from um.jumpTo(ann).
    assertEquals(listOf("Ann"), jumps)
  }

  /** A guest jumps to the host when listed, at start or later; a controller does not. */
  @Test
  fun jumpToHost() {
    host.addUser("Host")
    start(FrontendRole.CONTROLLER)
    exitClient()
    start()
    model.users.remove(RdUserId("Host"))
    host.addUser("Host")
    assertEquals(listOf("Host", "Host"), jumps)
  }

  /** In an unattended control session users but the host get Kick, which fires kickUser. */
  @Test
  fun kick() {
    listOf("Host", "Guest", "Bob").forEach { host.addUser(it) }
    val control = RemoteControlSession().also { host.protocol.unattendedHostModel.session.set(it) }
    val kicked = mutableListOf<String>()
    control.kickUser.advise(Lifetime.Eternal) { kicked += it.name }
    start(unattended = true)
    // users[2] is Bob, and for him index 2 of the actions is a Separator.
    UserManager.getInstance(project).run { assertTrue(createUserActions(users[2])[2] is Separator) }
    clickOn(find<JComponent>("MainToolbar").components[1])
    // The Host row has no Kick button, only these two.
    assertEquals(listOf("Follow", "Jump To"), popupRow("Host").map { it.text })
    // Index 2 comes after Follow and Jump To in Bob's row, so this clicks his Kick button.
    clickOn(popupRow("Bob")[2])
    assertEquals(listOf("Bob"), kicked)
  }
}
