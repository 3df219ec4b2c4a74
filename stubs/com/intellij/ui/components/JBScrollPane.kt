// Stand-in for the host platform: scroll pane.
package com.intellij.ui.components

typealias JBScrollPane = javax.swing.JScrollPane
