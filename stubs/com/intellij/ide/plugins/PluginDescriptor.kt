// Stand-in for the host platform: plugin.xml and making its classes.
package com.intellij.ide.plugins

import com.intellij.openapi.project.Project
import org.w3c.dom.Element
import javax.xml.parsers.DocumentBuilderFactory

object PluginDescriptor {
  private val document by lazy {
    javaClass.classLoader.getResourceAsStream("META-INF/plugin.xml")!!
      .use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }
  }

  fun elements(tag: String) = document.getElementsByTagName(tag).let { List(it.length) { i -> it.item(i) as Element } }

  /** Private classes too; by the `(Project)` constructor when there is one and [project] is given. */
  @Suppress("UNCHECKED_CAST")
  fun <T> create(className: String, project: Project? = null): T {
    val cls = Class.forName(className)
    val ctor = project?.let { runCatching { cls.getDeclaredConstructor(Project::class.java) }.getOrNull() }
    return (ctor ?: cls.getDeclaredConstructor()).run {
      isAccessible = true
      if (ctor != null) newInstance(project) else newInstance()
    } as T
  }
}
