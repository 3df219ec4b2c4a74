// Stand-in for the host platform: the layout builder.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import java.awt.*
import javax.swing.*

enum class Align { FILL }

fun panel(init: Panel.() -> Unit) = DialogPanel().also { Panel(it).init() }

class Panel internal constructor(private val target: JPanel) {
  private var rows = 0

  fun row(init: Row.() -> Unit) = Row(target, rows++).apply(init)
}

class Row internal constructor(private val target: JPanel, private val y: Int) {
  private val cells = ArrayList<Cell<*>>()

  fun <T : JComponent> cell(component: T): Cell<T> {
    val c = GridBagConstraints().apply {
      gridx = cells.size
      gridy = y
      anchor = GridBagConstraints.WEST
      insets = Insets(2, 0, 2, 6)
    }
    target.add(component, c)
    return Cell(component, target, c).also { cells += it }
  }

  fun label(text: String) = cell(JLabel(text))

  fun icon(icon: Icon) = cell(JLabel(icon))

  fun text(text: String, maxLineLength: Int) = cell(JLabel("<html>$text").apply {
    // in CSS pixels, which are 4/3 of the screen's
    val w = getFontMetrics(font).charWidth('m') * maxLineLength * 3 / 4
    if (preferredSize.width > w) this.text = "<html><div style='width:${w}px'>$text"
  })

  /**
   * Only cells added before this call get the vertical weight in this stub, so cells added later
   * do not stretch; in the platform's layout builder, resizableRow() makes the whole row take the
   * extra height.
   */
  fun resizableRow() = apply { cells.forEach { it.change { weighty = 1.0 } } }
}

class Cell<T : JComponent> internal constructor(val component: T, private val target: JPanel, private val c: GridBagConstraints) {
  internal fun change(f: GridBagConstraints.() -> Unit) = apply {
    c.f()
    (target.layout as GridBagLayout).setConstraints(component, c)
  }

  fun customize(gaps: UnscaledGaps) = change { insets = Insets(gaps.top, gaps.left, gaps.bottom, gaps.right) }

  // FILL is the one alignment
  fun align(align: Align) = change { fill = GridBagConstraints.BOTH }

  fun resizableColumn() = change { weightx = 1.0 }

  fun bold() = apply { component.font = component.font.deriveFont(Font.BOLD) }
}
