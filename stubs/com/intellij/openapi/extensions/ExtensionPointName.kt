// Stand-in for the host platform: extension points.
package com.intellij.openapi.extensions

import com.intellij.ide.plugins.PluginDescriptor
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.project.Project
import org.w3c.dom.Element

/** `<tag>` under `<extensions defaultExtensionNs>` when ns.tag is [name]; made once per app or project. */
class ExtensionPointName<T : Any>(val name: String) {
  val extensionList get() = of(ApplicationManager.getApplication())

  fun getExtensions(project: Project) = of(project)

  private fun of(owner: ComponentManager): List<T> = owner.cached(name) {
    PluginDescriptor.elements("extensions").flatMap { group ->
      List(group.childNodes.length) { group.childNodes.item(it) }.filterIsInstance<Element>()
        .filter { group.getAttribute("defaultExtensionNs") + "." + it.tagName == name }
        .map { PluginDescriptor.create<T>(it.getAttribute("implementation"), owner as? Project) }
    }
  }
}
