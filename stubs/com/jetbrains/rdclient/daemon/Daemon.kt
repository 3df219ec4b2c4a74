// Stand-in for the host platform: host highlighters in guest editors.
package com.jetbrains.rdclient.daemon

import com.intellij.openapi.editor.*
import com.intellij.openapi.editor.event.*
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.jetbrains.rd.ide.model.*
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.*
import com.jetbrains.rdclient.document.*
import com.jetbrains.thinclient.onEdt

interface IProtocolHighlighterModelHandler {
  fun accept(model: HighlighterModel): Boolean
  fun initialize(model: HighlighterModel, highlighter: RangeHighlighter)
  fun compare(model: HighlighterModel, highlighter: RangeHighlighter): Boolean
  fun move(startOffset: Int, endOffset: Int, model: HighlighterModel): HighlighterModel
}

/** Shows each host document in an editor whose highlighters follow the document's models. */
internal fun runHighlighterDaemon(project: Project, documents: ViewableMap<String, DocumentModel>, lifetime: Lifetime) {
  val handlers = ExtensionPointName<IProtocolHighlighterModelHandler>("com.intellij.protocolHighlighterModelHandler")
    .getExtensions(project)
  fun handlerOf(model: HighlighterModel) = handlers.firstOrNull { it.accept(model) }

  documents.view(lifetime) { lt, id, remote ->
    onEdt {
      val editor = EditorFactory.getInstance().createEditor(Document(remote.text), project)
      editor.putUserData(textControlIdKey, TextControlId(id))
      lt.onTermination { onEdt { EditorFactory.getInstance().releaseEditor(editor) } }
      fun IProtocolHighlighterModelHandler.highlighterOf(model: HighlighterModel) =
        editor.markupModel.allHighlighters.firstOrNull { compare(model, it) }
      // a moved model takes its old one's place while its highlighter, shifted already, stays
      var moving = false
      remote.highlighters.advise(lt) { event ->
        if (!moving) onEdt {
          val model = event.newValueOpt ?: (event as ViewableList.Event.Remove).oldValue
          val handler = handlerOf(model) ?: return@onEdt
          if (event is ViewableList.Event.Add)
            handler.initialize(model, editor.markupModel.addRangeHighlighter(model.start, model.end, model.layer))
          else handler.highlighterOf(model)?.dispose()
        }
      }
      editor.document.addDocumentListener(object : DocumentListener {
        override fun documentChanged(event: DocumentEvent) = remote.highlighters.toList().forEachIndexed { index, model ->
          val handler = handlerOf(model) ?: return@forEachIndexed
          val moved = handler.highlighterOf(model) ?: return@forEachIndexed
          if (moved.startOffset == model.start && moved.endOffset == model.end) return@forEachIndexed
          moving = true
          remote.highlighters[index] = handler.move(moved.startOffset, moved.endOffset, model)
          moving = false
        }
      }, lt.createNestedDisposable())
    }
  }
}
