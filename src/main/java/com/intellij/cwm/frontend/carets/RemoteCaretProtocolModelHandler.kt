/*
 * Handles highlighter models from the protocol that carry remote caret data. accept claims only
 * RemoteCaretHighlighterModel instances. initialize sets up the editor highlighter through
 * RemoteCaretHighlighterService. compare matches highlighters to models by caret data, and move
 * rebuilds a model at new offsets.
 */
package com.intellij.cwm.frontend.carets

import com.intellij.cwm.plugin.common.carets.RemoteCaretHighlighterRenderer
import com.intellij.cwm.plugin.common.carets.RemoteCaretHighlighterService
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.jetbrains.codeWithMe.model.RemoteCaretHighlighterModel
import com.jetbrains.rd.ide.model.HighlighterModel
import com.jetbrains.rdclient.daemon.IProtocolHighlighterModelHandler

class RemoteCaretProtocolModelHandler(private val project: Project) : IProtocolHighlighterModelHandler {
  override fun accept(model: HighlighterModel): Boolean {
    return model is RemoteCaretHighlighterModel
  }

  override fun initialize(model: HighlighterModel, highlighter: RangeHighlighter) {
    // The casts here and in compare and move assume accept returned true for this model; any other
    // model type throws ClassCastException.
    model as RemoteCaretHighlighterModel
    val caretHighlighterService = RemoteCaretHighlighterService.getInstance(project)
    caretHighlighterService.initializeHighlighter(highlighter as RangeHighlighterEx, model.data, TextRange(model.start, model.end))
    // The highlighter is always initialized, but the caret is shown only when a renderer built
    // from the same data says it should be.
    if (RemoteCaretHighlighterRenderer(model.data).shouldShow()) {
      caretHighlighterService.showRemoteCaret(model.data, highlighter)
    }
  }

  override fun compare(model: HighlighterModel, highlighter: RangeHighlighter): Boolean {
    model as RemoteCaretHighlighterModel
    // A highlighter without a remote caret renderer yields null here, so the model is compared
    // against null.
    val renderer = highlighter.customRenderer as? RemoteCaretHighlighterRenderer
    return model.data == renderer?.remoteCaretData
  }

  override fun move(startOffset: Int, endOffset: Int, model: HighlighterModel): HighlighterModel {
    model as RemoteCaretHighlighterModel
    // Copies every model field unchanged except the range, which takes the given start and end
    // offsets.
    return RemoteCaretHighlighterModel(
      model.data,
      model.layer,
      model.isExactRange,
      model.documentVersion,
      model.isGreedyToLeft,
      model.isGreedyToRight,
      model.isThinErrorStripeMark,
      model.textToHighlight,
      model.textAttributesKey,
      model.id,
      model.properties,
      startOffset, endOffset
    )
  }
}
