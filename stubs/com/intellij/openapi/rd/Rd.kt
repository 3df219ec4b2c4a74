// Stand-in for the host platform: disposables and lifetimes.
package com.intellij.openapi.rd

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

fun Disposable.createLifetime(): Lifetime = LifetimeDefinition().also { Disposer.register(this) { it.terminate() } }

/** Disposed when this ends; disposing it first ends only its nested lifetime. */
fun Lifetime.createNestedDisposable(): Disposable {
  val nested = createNested()
  return Disposable { nested.terminate() }.also { d -> nested.onTermination { Disposer.dispose(d) } }
}
