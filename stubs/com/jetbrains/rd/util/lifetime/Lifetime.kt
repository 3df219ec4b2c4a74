// Stand-in for the host platform's reactive library: lifetimes that end once and run their actions.
package com.jetbrains.rd.util.lifetime

enum class LifetimeStatus { Alive, Terminated }

/** A span that ends once; the actions registered on it run then, the latest first. */
open class Lifetime internal constructor() {
  private val actions = ArrayList<() -> Unit>()

  @Volatile
  var status = LifetimeStatus.Alive
    private set

  /** Runs [action] when this ends, or at once when it has ended already. */
  fun onTermination(action: () -> Unit) {
    if (!synchronized(actions) { isAlive && actions.add(action) }) action()
  }

  /** A lifetime that ends with this one or earlier, by its own [LifetimeDefinition.terminate]. */
  fun createNested(): LifetimeDefinition {
    val nested = LifetimeDefinition()
    val end: () -> Unit = { nested.terminate() }
    onTermination(end)
    // a nested lifetime that ends first leaves no action behind on this one
    nested.onTermination { synchronized(actions) { actions.remove(end) } }
    return nested
  }

  /** Runs [opening] now and [terminationAction] at the end, only when this is still alive. */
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
  val lifetime: Lifetime get() = this

  fun terminate() = terminateLifetime()
}

val Lifetime.isAlive: Boolean get() = status == LifetimeStatus.Alive

val Lifetime.isNotAlive: Boolean get() = !isAlive

/** Gives each value its own lifetime, ending the previous one when the next begins. */
class SequentialLifetimes(private val parent: Lifetime) {
  private var current: LifetimeDefinition? = null

  fun next(): Lifetime {
    current?.terminate()
    return parent.createNested().also { current = it }
  }

  fun terminateCurrent() {
    current?.terminate()
    current = null
  }
}
