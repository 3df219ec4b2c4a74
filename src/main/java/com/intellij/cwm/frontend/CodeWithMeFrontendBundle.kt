/*
 * Looks up localized frontend messages by key in the messages.CodeWithMeFrontendBundle resource
 * bundle and fills in the given parameters.
 */
package com.intellij.cwm.frontend

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

private const val BUNDLE = "messages.CodeWithMeFrontendBundle"

object CodeWithMeFrontendBundle {
  private val dynamicBundle =
    DynamicBundle(CodeWithMeFrontendBundle::class.java, BUNDLE)

  @Nls
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String =
    dynamicBundle.getMessage(key, *params)
}
