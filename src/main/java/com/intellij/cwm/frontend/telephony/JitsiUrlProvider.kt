/*
 * Extension point through which a plugin supplies the call room URL; a provider may return null
 * when it has none.
 */
package com.intellij.cwm.frontend.telephony

import com.intellij.openapi.extensions.ExtensionPointName
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
interface JitsiUrlProvider {
  companion object {
    internal val EP_NAME = ExtensionPointName<JitsiUrlProvider>("com.intellij.cwm.jitsiUrlProvider")
  }
  
  fun getJitsiUrl(): String?
}
