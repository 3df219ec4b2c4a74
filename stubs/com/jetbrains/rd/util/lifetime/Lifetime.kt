// Stand-in for the host platform's reactive library: lifetimes.
package com.jetbrains.rd.util.lifetime

enum class LifetimeStatus { Alive, Terminated }

/** Ends once; its actions run then, the latest first. */
open class Lifetime internal constructor() {
  private val actions = ArrayList<() -> Unit>()

  @Volatile
  var status = LifetimeStatus.Alive
    private set

  /** Runs [action] at once when this has ended already. */
  fun onTermination(action: () -> Unit) {
    if (!synchronized(actions) { isAlive && actions.add(action) }) action()
  }

  fun createNested(): LifetimeDefinition {
    val nested = LifetimeDefinition()
    val end: () -> Unit = { nested.terminate() }
    onTermination(end)
    // a nested lifetime that ends first leaves no action behind on this one
    nested.onTermination { synchronized(actions) { actions.remove(end) } }
    return nested
  }

  fun bracketIfAlive(opening: () -> Unit, terminationAction: () -> Unit) {
    if (isNotAlive) return
    opening()
    onTermination(terminationAction)
  }

  protected fun terminateLifetime() {
    val toRun = synchronized(actions) {
      if (isNotAlive) return
      status = LifetimeStatus.Terminated
      actions.reversed().also { actions.clear() }
    }
    toRun.forEach { it() }
  }

  companion object {
    val Eternal: Lifetime = Lifetime()
  }
}

class LifetimeDefinition : Lifetime() {
  fun terminate() = terminateLifetime()
}

val Lifetime.isAlive: Boolean get() = status == LifetimeStatus.Alive

val Lifetime.isNotAlive: Boolean get() = !isAlive

class SequentialLifetimes(private val parent: Lifetime) {
  private var current: LifetimeDefinition? = null

  fun next(): Lifetime {
    current?.terminate()
    return parent.createNested().also { current = it }
  }
}
