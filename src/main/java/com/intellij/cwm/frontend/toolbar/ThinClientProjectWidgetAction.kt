/*
 * Shows the current project as a main-toolbar combo button labelled with the project name, with a
 * tooltip that names the host user and project. The host user and project come from the Code With
 * Me data stored on the Project. update runs on a background thread and fills the Presentation,
 * and updateCustomComponent then copies its text and description onto the button made by
 * createCustomComponent. No popup is built, and on non-controller processes the project icon is
 * swapped for the Code With Me logo.
 */
package com.intellij.cwm.frontend.toolbar

import com.intellij.cwm.frontend.CodeWithMeFrontendBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.wm.impl.DefaultToolbarComboButtonModel
import com.intellij.openapi.wm.impl.ExpandableComboAction
import com.intellij.openapi.wm.impl.ToolbarComboButton
import com.intellij.platform.frontend.split.FrontendProcessInfo
import com.intellij.platform.frontend.split.connection.FrontendProjectKeys
import com.jetbrains.rd.ide.model.RdCodeWithMeProject
import com.jetbrains.rd.platform.RdConstants

import com.intellij.ui.JBColor

import javax.swing.JComponent

class ThinClientProjectWidgetAction : ExpandableComboAction() {
    /**
     * Background-thread updates are enough here because update only reads the project name and the
     * project's user data.
     */
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
    /**
     * Clicking does nothing, and createPopup returns null, so the combo never opens anything.
     */
    override fun actionPerformed(e: AnActionEvent) {}

    override fun updateCustomComponent(component: JComponent, presentation: Presentation) {
        super.updateCustomComponent(component, presentation)
        // Only ToolbarComboButton instances get the text, tooltip and icon; any other component
        // keeps just what super applied.
        val widget = (component as? ToolbarComboButton) ?: return
        widget.text = presentation.text
        widget.toolTipText = presentation.description

        // Replace the project icon with CWM icon on the client side only
        if (!FrontendProcessInfo.isController()) {
            widget.setLeftIcons(listOf(AllIcons.CodeWithMe.CwmLogoToolbar))
            widget.hoverBackground = null
            widget.transparentHoverBackground = null
        }
    }

    override fun createPopup(event: AnActionEvent): JBPopup? {
        return null
    }

    override fun update(e: AnActionEvent) {
        val project = e.project ?: return
        // Passing false means '_' or '&' in a project name is shown literally rather than read as
        // a mnemonic marker.
        e.presentation.setText(project.name, false)

        // With no Code With Me data on the project, the description is left as it was.
        getInfo(project)?.apply {
            e.presentation.description = CodeWithMeFrontendBundle.message("project.title.full",
                    hostUserName.replace(RdConstants.notAllowedNameCharactersRegex, "_"),
                    projectName.replace(RdConstants.notAllowedNameCharactersRegex, "_"))
        }

        // The button is enabled only when the event comes from an action toolbar.
        e.presentation.isEnabled = e.isFromActionToolbar
    }

    private fun getInfo(project: Project): RdCodeWithMeProject? {
        return project.getUserData(FrontendProjectKeys.projectRdCodeWithMe)
    }

    override fun createCustomComponent(presentation: Presentation, place: String): ToolbarComboButton {
        val model = DefaultToolbarComboButtonModel()
        return object : ToolbarComboButton(model) {
            // Overriding updateUI reapplies the hover color whenever the look and feel changes,
            // and falls back to the foreground color if the named key is absent.
            override fun updateUI() {
                super.updateUI()

                // Use the main toolbar dropdown color as the hover background.
                hoverBackground = JBColor.namedColor("MainToolbar.Dropdown.background", JBColor.foreground())
            }
        }
    }
}
