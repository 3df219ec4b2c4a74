package com.intellij.cwm.plugin.common.carets

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.markup.CustomHighlighterRenderer
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.jetbrains.codeWithMe.model.RemoteCaretData
import java.awt.Color
import java.awt.Graphics

/** Paints another user's caret as a bar in that user's color. */
class RemoteCaretHighlighterRenderer(val remoteCaretData: RemoteCaretData) : CustomHighlighterRenderer {
  /** The local client's own caret comes back from the host too; the editor shows it already. */
  fun shouldShow(): Boolean = remoteCaretData.clientId != ClientId.localId.value

  override fun paint(editor: Editor, highlighter: RangeHighlighter, g: Graphics) {
    // a user's older caret stays until the host removes its model, but only the latest is drawn
    if (!shouldShow() || editor.project?.let { RemoteCaretHighlighterService.getInstance(it).shownCarets[remoteCaretData.clientId] } !== highlighter) return
    val point = editor.offsetToXY(highlighter.startOffset)
    // each color bucket a hue of its own
    g.color = Color.getHSBColor(remoteCaretData.colorBucket * 0.13f, 0.7f, 0.9f)
    // A 2 px bar, one line high, at the highlighter's start offset.
    g.fillRect(point.x, point.y, 2, editor.lineHeight)
  }
}

/** Keeps one shown caret per remote user in the project. */
class RemoteCaretHighlighterService {
  /**
   * Keyed by client id: a newer highlighter for a user replaces the older entry.
   */
  internal val shownCarets = HashMap<String, RangeHighlighterEx>()

  /**
   * This only prepares the highlighter; it is drawn once showRemoteCaret registers it.
   */
  fun initializeHighlighter(highlighter: RangeHighlighterEx, data: RemoteCaretData, range: TextRange) {
    highlighter.customRenderer = RemoteCaretHighlighterRenderer(data)
    highlighter.setRange(range.startOffset, range.endOffset)
  }

  /** Makes [highlighter] the user's one drawn caret (the daemon disposes the older one when the host removes it). */
  fun showRemoteCaret(data: RemoteCaretData, highlighter: RangeHighlighterEx) {
    shownCarets[data.clientId] = highlighter
  }

  companion object {
    fun getInstance(project: Project): RemoteCaretHighlighterService = project.service()
  }
}
