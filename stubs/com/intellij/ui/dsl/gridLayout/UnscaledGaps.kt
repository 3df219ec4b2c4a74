// Stand-in for the host platform: layout builder gaps.
package com.intellij.ui.dsl.gridLayout

class UnscaledGaps(val top: Int = 0, val left: Int = 0, val bottom: Int = 0, val right: Int = 0)
