// Stand-in for the host platform: a call answered by the remote side.
package com.jetbrains.rd.framework

import com.jetbrains.rd.util.lifetime.Lifetime

class RdCall<T> {
  /** The remote side's answer. */
  var handler: ((Lifetime, T) -> Unit)? = null

  fun start(lifetime: Lifetime, request: T) = handler?.invoke(lifetime, request)
}
