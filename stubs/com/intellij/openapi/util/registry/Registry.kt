// Stand-in for the host platform: registry switches (system properties).
package com.intellij.openapi.util.registry

object Registry {
  fun `is`(key: String, default: Boolean = false) = System.getProperty(key)?.toBoolean() ?: default

  fun stringValue(key: String): String? = System.getProperty(key)
}
