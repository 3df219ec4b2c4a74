// Stand-in for the host platform: message bundles.
package com.intellij

import java.text.MessageFormat
import java.util.ResourceBundle

open class DynamicBundle(private val cls: Class<*>, private val name: String) {
  private val bundle by lazy { ResourceBundle.getBundle(name, java.util.Locale.getDefault(), cls.classLoader) }

  /** Only texts given params go through MessageFormat (and double their apostrophes). */
  fun getMessage(key: String, vararg params: Any): String =
    bundle.getString(key).let { if (params.isEmpty()) it else MessageFormat.format(it, *params) }
}
