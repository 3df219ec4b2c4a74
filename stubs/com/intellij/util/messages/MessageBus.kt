// Stand-in for the host platform: message buses.
package com.intellij.util.messages

import com.intellij.ide.plugins.PluginDescriptor.create
import com.intellij.ide.plugins.PluginDescriptor.elements
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import org.w3c.dom.Element
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

class Topic<L>(val displayName: String, val listenerClass: Class<L>)

class MessageBus internal constructor(private val owner: ComponentManager) {
  private val connections = CopyOnWriteArrayList<MessageBusConnection>()

  fun connect() = MessageBusConnection(connections).also { connections += it }

  fun connect(parent: Disposable) = connect().also { Disposer.register(parent, it) }

  /** Calls the plugin.xml listeners (made once), then subscribers; the first error is thrown after all ran. */
  @Suppress("UNCHECKED_CAST")
  fun <L : Any> syncPublisher(topic: Topic<L>): L = owner.cached(topic) {
    val project = owner as? Project
    val scope = if (project == null) "applicationListeners" else "projectListeners"
    val listeners = elements("listener")
      .filter { it.getAttribute("topic") == topic.listenerClass.name && (it.parentNode as Element).tagName == scope }
      .map { create<Any>(it.getAttribute("class"), project) }
    Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass)) { _, method, args ->
      (listeners + connections.flatMap { it.handlers(topic) }).mapNotNull {
        try { method.invoke(it, *args.orEmpty()); null } catch (e: InvocationTargetException) { e.targetException }
      }.firstOrNull()?.let { throw it }
    }
  } as L
}

class MessageBusConnection internal constructor(private val all: MutableList<MessageBusConnection>) : Disposable {
  private val handlers = CopyOnWriteArrayList<Pair<Topic<*>, Any>>()

  fun <L : Any> subscribe(topic: Topic<L>, handler: L) = handlers.add(topic to handler)

  internal fun handlers(topic: Topic<*>) = handlers.filter { it.first == topic }.map { it.second }

  fun disconnect() = Disposer.dispose(this)

  override fun dispose() { all -= this }
}
