// Stand-in for the host platform: a highlighter whose range and renderer can be set.
package com.intellij.openapi.editor.ex

import com.intellij.openapi.editor.markup.CustomHighlighterRenderer
import com.intellij.openapi.editor.markup.MarkupModel
import com.intellij.openapi.editor.markup.RangeHighlighter

/** A range marker: it shifts with edits before it and shrinks to the edit's offset when its text is replaced. */
class RangeHighlighterEx internal constructor(
  private val markup: MarkupModel,
  override var startOffset: Int,
  override var endOffset: Int,
  val layer: Int,
) : RangeHighlighter {
  override var isValid = true
    private set

  override var customRenderer: CustomHighlighterRenderer? = null
    set(value) {
      field = value
      markup.changed()
    }

  fun setRange(start: Int, end: Int) {
    startOffset = start
    endOffset = end
    markup.changed()
  }

  internal fun shift(offset: Int, oldLength: Int, newLength: Int) {
    fun move(p: Int) = if (p <= offset) p else if (p >= offset + oldLength) p + newLength - oldLength else offset
    setRange(move(startOffset), move(endOffset))
  }

  override fun dispose() {
    isValid = false
    markup.highlighters -= this
    markup.document.highlighters -= this
    markup.changed()
  }
}
