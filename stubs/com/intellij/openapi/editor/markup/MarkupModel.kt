// Stand-in for the host platform: an editor's highlighters.
package com.intellij.openapi.editor.markup

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import java.awt.Graphics
import java.util.concurrent.CopyOnWriteArrayList

interface CustomHighlighterRenderer {
  fun paint(editor: Editor, highlighter: RangeHighlighter, g: Graphics)
}

interface RangeHighlighter {
  val startOffset: Int
  val endOffset: Int
  val customRenderer: CustomHighlighterRenderer?

  fun dispose()
}

/** [changed] runs after each change a viewer should show. */
class MarkupModel internal constructor(internal val document: Document, internal val changed: () -> Unit) {
  internal val highlighters = CopyOnWriteArrayList<RangeHighlighterEx>()

  val allHighlighters: Array<RangeHighlighter> get() = highlighters.toTypedArray()

  /**
   * The layer argument is ignored in this stub; in the IntelliJ Platform it sets the highlighter's
   * painting order.
   */
  fun addRangeHighlighter(start: Int, end: Int, layer: Int) = RangeHighlighterEx(this, start, end).also {
    highlighters += it
    document.highlighters += it
    changed()
  }
}
