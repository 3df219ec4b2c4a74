// Stand-in for the host platform: delayed Swing requests; the application.
package com.intellij.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Disposer
import javax.swing.Timer

val application get() = ApplicationManager.getApplication()

/** Requests still pending when the parent is disposed are dropped. */
class Alarm(thread: ThreadToUse, parent: Disposable) : Disposable {
  enum class ThreadToUse { SWING_THREAD }

  private val timers = HashSet<Timer>()

  init { Disposer.register(parent, this) }

  fun addRequest(request: () -> Unit, delayMs: Int) = synchronized(timers) {
    // a tick queued before a cancel does not run
    val timer = Timer(delayMs) { if (synchronized(timers) { timers.remove(it.source) }) request() }
    timers += timer.apply { isRepeats = false; start() }
  }

  fun cancelAllRequests() = synchronized(timers) {
    timers.forEach(Timer::stop)
    timers.clear()
  }

  override fun dispose() = cancelAllRequests()
}
