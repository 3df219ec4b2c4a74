/*
 * Looks up localized strings in one message bundle and builds information notifications for a
 * named group; CommonNotifications is the group that session-wide notices use.
 */
package com.intellij.cwm.plugin.common

import com.intellij.DynamicBundle
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey
import javax.swing.Icon

private const val BUNDLE = "messages.CodeWithMeCommonBundle"

object CodeWithMeCommonBundle {
  private val dynamicBundle =
    DynamicBundle(CodeWithMeCommonBundle::class.java, BUNDLE)

  /**
   * Params fill the bundle entry's placeholders in order.
   */
  @Nls
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String =
    dynamicBundle.getMessage(key, *params)
}

/** Builds notifications of one group; each part of the plugin has its own. */
abstract class BaseCwmNotifications(private val groupId: String) {
  fun getGroupId(): String = groupId

  /**
   * Type is always INFORMATION; displayId and a possibly null icon are set before returning.
   */
  fun createNotification(displayId: String, title: String, content: String, icon: Icon?): Notification =
    Notification(groupId, title, content, NotificationType.INFORMATION).apply {
      setDisplayId(displayId)
      this.icon = icon
    }
}

object CommonNotifications : BaseCwmNotifications("SessionNotifications")
