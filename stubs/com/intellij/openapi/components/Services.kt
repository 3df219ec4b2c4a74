// Stand-in for the host platform: services, held by the app or a project.
package com.intellij.openapi.components

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.plugins.PluginDescriptor
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.util.messages.MessageBus
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.isNotAlive
import java.lang.reflect.Modifier.isAbstract
import java.util.concurrent.ConcurrentHashMap

abstract class ComponentManager : UserDataHolderBase(), Disposable {
  internal val componentLifetime = LifetimeDefinition()
  private val cache = ConcurrentHashMap<Any, Lazy<Any?>>()
  private val creating = ThreadLocal.withInitial { HashSet<Any>() }
  val messageBus = MessageBus(this)
  val isDisposed get() = componentLifetime.isNotAlive

  /** Made once; other threads wait, a request during its own creation fails (no deadlock). */
  @Suppress("UNCHECKED_CAST")
  internal fun <T> cached(key: Any, create: () -> T) = cache.computeIfAbsent(key) {
    lazy {
      check(creating.get().add(key)) { "$key asked for in its creation" }
      try { create() } finally { creating.get().remove(key) }
    }
  }.value as T

  /** The plugin.xml service for [cls], else a concrete [cls] itself. */
  fun <T> getService(cls: Class<T>): T? = cached(cls) {
    val project = this as? Project
    (PluginDescriptor.elements(if (project == null) "applicationService" else "projectService").firstOrNull {
      cls.name == it.getAttribute("serviceInterface").ifEmpty { it.getAttribute("serviceImplementation") }
    }?.getAttribute("serviceImplementation") ?: cls.name.takeUnless { cls.isInterface || isAbstract(cls.modifiers) })
      ?.let { PluginDescriptor.create<Any>(it, project).also { s -> if (s is Disposable) Disposer.register(this, s) } }
  }?.let(cls::cast)

  /** Disposes the services (latest first), then ends the lifetime. */
  override fun dispose() {
    Disposer.dispose(this)
    componentLifetime.terminate()
  }
}

inline fun <reified T : Any> service(): T = T::class.java.let {
  ApplicationManager.getApplication().getService(it)
  ?: throw RuntimeException("Cannot find service ${it.name} (classloader=${it.classLoader}, client=${ClientId.currentOrNull})")
}

inline fun <reified T : Any> Project.service(): T = getService(T::class.java)!!
