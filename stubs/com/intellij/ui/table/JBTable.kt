// Stand-in for the host platform: table.
package com.intellij.ui.table

import javax.swing.JTable

open class JBTable : JTable() {
  fun setShowColumns(show: Boolean) {
    tableHeader = if (show) tableHeader ?: createDefaultTableHeader() else null
  }
}
