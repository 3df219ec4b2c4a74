// Stand-in for the host platform: remote calls.
package com.jetbrains.rd.framework

import com.jetbrains.rd.util.lifetime.Lifetime

class RdCall<T> {
  var handler: ((Lifetime, T) -> Unit)? = null

  fun start(lifetime: Lifetime, request: T) = handler?.invoke(lifetime, request)
}
