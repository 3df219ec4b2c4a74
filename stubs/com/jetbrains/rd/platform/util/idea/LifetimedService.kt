// Stand-in for the host platform: lifetimed services.
package com.jetbrains.rd.platform.util.idea

import com.intellij.openapi.Disposable
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

open class LifetimedService : Disposable {
  private val definition = LifetimeDefinition()
  val serviceLifetime: Lifetime get() = definition

  override fun dispose() = definition.terminate()
}
