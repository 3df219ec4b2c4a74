// Stand-in for the host platform: its message bundle.
package com.jetbrains.rd.platform.codeWithMe

import com.intellij.DynamicBundle

object PlatformSplitBundle {
  private val bundle = DynamicBundle(PlatformSplitBundle::class.java, "messages.PlatformStandIn")

  fun message(key: String, vararg params: Any) = bundle.getMessage(key, *params)
}
