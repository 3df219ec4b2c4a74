// Stand-in for the host platform: relative points.
package com.intellij.ui.awt

import java.awt.Component
import java.awt.Point
import javax.swing.SwingUtilities

class RelativePoint(val component: Component, val point: Point) {
  val screenPoint: Point get() = Point(point).also { SwingUtilities.convertPointToScreen(it, component) }
}
