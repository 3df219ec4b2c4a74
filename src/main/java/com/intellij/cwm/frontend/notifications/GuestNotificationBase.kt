/*
 * Single shared notification source built with the "ThinClientNotifications" name;
 * GuestNotifications creates its remaining-time warning through it.
 */
package com.intellij.cwm.frontend.notifications

import com.intellij.cwm.plugin.common.BaseCwmNotifications

internal object GuestNotificationBase : BaseCwmNotifications("ThinClientNotifications")
