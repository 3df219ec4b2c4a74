// Stand-in for the host platform: a component's project.
package com.intellij.ide.impl

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.IdeFrame
import java.awt.Component
import javax.swing.SwingUtilities

object ProjectUtil {
  /** The project of the main window holding [component], also through the owners of a dialog. */
  fun getProjectForComponent(component: Component): Project? =
    generateSequence(SwingUtilities.getWindowAncestor(component)) { it.owner }.firstNotNullOfOrNull { (it as? IdeFrame)?.project }
}
