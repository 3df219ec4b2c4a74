// Stand-in for the host platform: protocol model containers and listeners.
package com.jetbrains.rd.protocol

import com.intellij.openapi.client.*
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.ConcurrentHashMap

open class ModelContainer {
  private val models = ConcurrentHashMap<Class<*>, Any>()

  fun <T : Any> getOrCreateExtension(clazz: Class<T>): T =
    clazz.cast(models.computeIfAbsent(clazz) { clazz.getDeclaredConstructor().newInstance() })
}

/** The application's models. */
class IProtocol : ModelContainer()

/** The project's models. */
class Solution : ModelContainer()

/** Handed the model of its type argument when the app session starts. */
interface RootExtListener<T : Any> {
  fun extensionCreated(lifetime: Lifetime, session: ClientAppSession, model: T)
}

/** Handed the model of its type argument when the project session starts. */
interface SolutionExtListener<T : Any> {
  fun extensionCreated(lifetime: Lifetime, session: ClientProjectSession, model: T)
}
