// Stand-in for the host platform: documents, editors and the editor factory.
package com.intellij.openapi.editor

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.markup.MarkupModel
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolder
import com.intellij.openapi.util.UserDataHolderBase
import com.jetbrains.rd.util.reactive.ViewableList
import java.awt.Graphics
import java.awt.Point
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JTextArea

class Document(text: String = "") {
  var text = text
    private set
  internal val listeners = CopyOnWriteArrayList<DocumentListener>()
  internal val highlighters = CopyOnWriteArrayList<RangeHighlighterEx>()

  fun insertString(offset: Int, s: CharSequence) = replace(offset, offset, s)

  fun deleteString(start: Int, end: Int) = replace(start, end, "")

  private fun replace(start: Int, end: Int, s: CharSequence) {
    text = text.replaceRange(start, end, s)
    // highlighters move before listeners hear of the edit
    highlighters.forEach { it.shift(start, end - start, s.length) }
    val event = DocumentEvent(start, end - start, s.length)
    listeners.forEach { it.documentChanged(event) }
  }

  fun addDocumentListener(listener: DocumentListener, parent: Disposable? = null) {
    listeners += listener
    if (parent != null) Disposer.register(parent) { listeners -= listener }
  }
}

/** A read-only text view of the document that paints the highlighters' custom renderers over it. */
class Editor internal constructor(val document: Document, val project: Project?) : UserDataHolder by UserDataHolderBase() {
  val markupModel: MarkupModel = MarkupModel(document) { component.repaint() }
  val component: JTextArea = object : JTextArea(document.text) {
    override fun paintComponent(g: Graphics) {
      super.paintComponent(g)
      markupModel.allHighlighters.forEach { it.customRenderer?.paint(this@Editor, it, g) }
    }
  }.apply { isEditable = false }
  internal val listener = DocumentListener { component.text = document.text }
  val lineHeight: Int get() = component.getFontMetrics(component.font).height

  fun offsetToXY(offset: Int): Point =
    component.modelToView2D(offset.coerceIn(0, component.document.length))?.bounds?.location ?: Point()
}

object EditorFactory {
  /** The open editors; the main window of each project shows its own. */
  internal val editors = ViewableList<Editor>()

  fun getInstance() = this

  val allEditors: Array<Editor> get() = editors.toTypedArray()

  fun createEditor(document: Document, project: Project?): Editor = Editor(document, project).also {
    document.listeners += it.listener
    editors += it
    project?.lifetime?.onTermination { releaseEditor(it) }
  }

  fun releaseEditor(editor: Editor) {
    editor.document.listeners -= editor.listener
    editors -= editor
  }
}
