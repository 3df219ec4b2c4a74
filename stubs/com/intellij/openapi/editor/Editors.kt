// Stand-in for the host platform: documents and editors.
package com.intellij.openapi.editor

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.markup.MarkupModel
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import com.jetbrains.rd.util.reactive.ViewableList
import java.awt.Graphics
import java.awt.Point
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JTextArea

class Document(text: String) {
  var text = text
    private set
  internal val listeners = CopyOnWriteArrayList<DocumentListener>()
  internal val highlighters = CopyOnWriteArrayList<RangeHighlighterEx>()

  /**
   * No write action is required here and no beforeDocumentChange is sent, unlike the platform's
   * Document.
   */
  fun insertString(offset: Int, s: CharSequence) {
    text = text.replaceRange(offset, offset, s)
    // highlighters move before listeners hear of the edit
    highlighters.forEach { it.shift(offset, s.length) }
    val event = DocumentEvent(offset, 0, s.length)
    listeners.forEach { it.documentChanged(event) }
  }

  fun addDocumentListener(listener: DocumentListener, parent: Disposable) {
    listeners += listener
    Disposer.register(parent) { listeners -= listener }
  }
}

class Editor internal constructor(val document: Document, val project: Project?) : UserDataHolderBase() {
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
