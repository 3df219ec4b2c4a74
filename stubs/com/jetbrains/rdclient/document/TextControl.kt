// Stand-in for the host platform: editor document ids.
package com.jetbrains.rdclient.document

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key

data class TextControlId(val documentId: String)

internal val textControlIdKey = Key.create<TextControlId>("frontend.text.control.id")

fun Editor.getTextControlId() = getUserData(textControlIdKey)
