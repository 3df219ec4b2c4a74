// Stand-in for the host platform: a settable highlighter.
package com.intellij.openapi.editor.ex

import com.intellij.openapi.editor.markup.*

/** A range marker: it shifts with insertions before it. */
class RangeHighlighterEx internal constructor(
  private val markup: MarkupModel,
  override var startOffset: Int,
  override var endOffset: Int,
) : RangeHighlighter {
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

  internal fun shift(offset: Int, length: Int) {
    // Insertion at start widens it; platform markers shift.
    fun move(p: Int) = if (p <= offset) p else p + length
    setRange(move(startOffset), move(endOffset))
  }

  override fun dispose() {
    markup.highlighters -= this
    markup.document.highlighters -= this
    markup.changed()
  }
}
