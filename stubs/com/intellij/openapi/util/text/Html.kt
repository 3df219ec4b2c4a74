// Stand-in for the host platform: small HTML texts.
package com.intellij.openapi.util.text

import javax.swing.Icon

/** HTML; an element keeps its closing tag apart so it can wrap another chunk. */
class HtmlChunk private constructor(private val open: String, private val close: String = "") {
  fun wrapWith(element: HtmlChunk) = HtmlChunk(element.open + this + element.close)

  override fun toString() = open + close

  companion object {
    fun text(text: String) = HtmlChunk(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
    fun nbsp() = HtmlChunk("&nbsp;")
    fun font(color: String) = HtmlChunk("<font color=\"$color\">", "</font>")
    fun icon(id: String, icon: Icon) = HtmlChunk("<icon src=\"$id\"/>")
  }
}

class HtmlBuilder {
  private val html = StringBuilder()

  fun append(chunk: HtmlChunk) = apply { html.append(chunk) }
  fun appendRaw(raw: String) = apply { html.append(raw) }

  override fun toString() = "$html"
}
