// Stand-in for the host platform: a range of text offsets.
package com.intellij.openapi.util

class TextRange(val startOffset: Int, val endOffset: Int)
