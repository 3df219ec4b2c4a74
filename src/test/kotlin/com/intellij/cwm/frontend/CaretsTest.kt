/*
 * Checks how remote caret models in a host document become editor highlighters: which ones are
 * drawn, how they follow edits and how they disappear. Each check renders every editor highlighter
 * into an image and reads the pixel at its start offset.
 */
package com.intellij.cwm.frontend

import com.intellij.openapi.editor.EditorFactory
import com.jetbrains.codeWithMe.model.*
import com.jetbrains.rd.ide.model.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.awt.image.BufferedImage
import javax.swing.SwingUtilities.invokeAndWait

class CaretsTest : GuestTestBase() {
  /** Remote carets: drawn (a user's latest, not mine), removed, moved. */
  @Test
  fun remoteCarets() {
    val doc = DocumentModel("hello world").also { host.documents["d"] = it }
    start()
    val editor = EditorFactory.getInstance().allEditors.single()
    // Each entry is "start-end" plus whether painting left a non-black pixel at the start offset.
    // getRGB on this image type sets the alpha byte, so adding 16777216 leaves only the RGB value.
    fun carets() = editor.markupModel.allHighlighters.map { h ->
      val i = BufferedImage(999, 99, 1)
      h.customRenderer!!.paint(editor, h, i.graphics)
      val p = editor.offsetToXY(h.startOffset)
      "${h.startOffset}-${h.endOffset}${i.getRGB(p.x, p.y) + 16777216 > 0}"
    }
    val bob = RemoteCaretData("Bob", "", 2)
    val first = RemoteCaretHighlighterModel(bob, 5, false, 3, true, true, true, "t", "k", 7, mapOf("a" to "b"), 6, 7)
    // The plain HighlighterModel gets no editor highlighter, and the Guest caret is kept but not
    // drawn.
    doc.highlighters += listOf(first, HighlighterModel(0, 0, 2), RemoteCaretHighlighterModel(RemoteCaretData("Guest", "", 1), start = 1, end = 1))
    assertEquals(listOf("6-7true", "1-1false"), carets())
    // Inserting two characters at offset 0 shifts Bob's 6-7 range to 8-9.
    invokeAndWait { editor.document.insertString(0, "ab") }
    val moved = doc.highlighters[0]
    fun fields(m: HighlighterModel) = m.javaClass.declaredFields.map { it.isAccessible = true; it[m] } + m.layer
    // The reflected fields and the layer must match the original model; only the range has moved.
    assertEquals(fields(first) + 8 + 9, fields(moved) + moved.start + moved.end)
    doc.highlighters += RemoteCaretHighlighterModel(bob, start = 4, end = 4)
    // Bob's older caret is no longer drawn, only his newest at 4. The Guest caret moved from 1 to
    // 3 with the insert.
    assertEquals(listOf("8-9false", "3-3false", "4-4true"), carets())
    doc.highlighters.removeAt(0)
    assertEquals(listOf("3-3false", "4-4true"), carets())
  }
}
