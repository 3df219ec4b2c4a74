// Stand-in for the host platform: document events.
package com.intellij.openapi.editor.event

/** [oldLength] characters at [offset] were replaced by [newLength] new ones. */
class DocumentEvent(val offset: Int, val oldLength: Int, val newLength: Int)

fun interface DocumentListener {
  fun documentChanged(event: DocumentEvent)
}
