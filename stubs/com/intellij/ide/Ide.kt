// Stand-in for the host platform: tooltips, the browser, About lines.
package com.intellij.ide

import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.extensions.ExtensionPointName
import java.awt.Desktop
import java.net.URI
import javax.swing.*

open class HelpTooltip {
  private var head: String? = null
  private var keys: String? = null
  private var body: String? = null
  private var link: Pair<String, () -> Unit>? = null

  internal val html get() = "<html><b>${head.orEmpty()}</b> ${keys.orEmpty()}<br>${body.orEmpty()}"

  // setTitle and setShortcut return nothing here, while the platform's versions return the tooltip
  // so that calls can be chained.
  fun setTitle(title: String?) { head = title }

  fun setShortcut(shortcut: String?) { keys = shortcut }

  fun setDescription(description: String) = apply { body = description }

  fun setLink(text: String, action: () -> Unit) = apply { link = text to action }

  fun createTipPanel(): JComponent = Box.createVerticalBox().apply {
    border = BorderFactory.createEmptyBorder(6, 8, 6, 8)
    add(JLabel(html))
    link?.let { (text, action) -> add(JButton(text).apply { addActionListener { action() } }) }
  }
}

object BrowserUtil {
  // logged, for there may be no browser
  fun browse(url: String) {
    val log = thisLogger()
    log.info("Browse $url")
    if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
      runCatching { Desktop.getDesktop().browse(URI(url)) }.onFailure { log.warn("Cannot open $url", it) }
  }
}

interface AboutPopupDescriptionProvider {
  fun getDescription(): String?

  companion object {
    val EP_NAME = ExtensionPointName<AboutPopupDescriptionProvider>("com.intellij.aboutPopupDescriptionProvider")
  }
}
