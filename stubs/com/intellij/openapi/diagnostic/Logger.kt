// Stand-in for the host platform: logging.
package com.intellij.openapi.diagnostic

import java.util.logging.Level

class Logger private constructor(private val log: java.util.logging.Logger) {
  val isDebugEnabled get() = log.isLoggable(Level.FINE)

  fun debug(message: String) = log.fine(message)
  fun info(message: String) = log.info(message)
  fun warn(message: String, t: Throwable? = null) = log.log(Level.WARNING, message, t)

  companion object {
    // The logger is named by the bare class name, while the platform prefixes the name with #.
    fun getInstance(cls: Class<*>) = Logger(java.util.logging.Logger.getLogger(cls.name))
  }
}

inline fun <reified T : Any> logger() = Logger.getInstance(T::class.java)

fun Any.thisLogger() = Logger.getInstance(javaClass)
