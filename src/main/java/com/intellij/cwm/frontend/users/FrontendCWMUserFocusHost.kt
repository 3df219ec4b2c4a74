/*
 * Answers frontend questions about other participants by reading state synced over the protocol
 * model: which clients are active in an editor's document, and which tool window the lead user has
 * active. The active-clients map pairs client id strings with document ids. Server-side
 * notification is rejected here with an exception.
 */
package com.intellij.cwm.frontend.users

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.plugin.common.users.CWMUserFocusHost
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.cwm.plugin.common.users.getClientId
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.ide.model.getCwmActiveClientsModel
import com.jetbrains.rd.platform.util.getLifetime
import com.jetbrains.rdclient.client.getFrontendProjectSession
import com.jetbrains.rdclient.client.getProtocolModel
import com.jetbrains.rdclient.document.getTextControlId
import com.jetbrains.rdclient.services.IdeBackend

class FrontendCWMUserFocusHost(private val project: Project) : CWMUserFocusHost(project) {

  init {
    // Subscribes for the project's lifetime only to log client-to-document entries when debug
    // logging is on.
    project.getFrontendProjectSession().getProtocolModel().getCwmActiveClientsModel().activeClients.view(project.getLifetime()) { _, clientId, documentId ->
      if (logger.isDebugEnabled) logger.debug("observing: client $clientId is active now in document $documentId")
    }
  }

  override fun serverNotify(document: Document, clientId: ClientId): Unit =
    throw UnsupportedOperationException("should not be called from the frontend")

  override fun getActiveClients(editor: Editor, file: VirtualFile?): List<ClientId> {
    // An editor with no text control id maps to no synced document, so it reports no clients.
    val expectedDocumentId = editor.getTextControlId()?.documentId ?: return emptyList()
    val activeClientsModel = project.getFrontendProjectSession().getProtocolModel().getCwmActiveClientsModel()
    // For example, the map {a→D1, b→D2} with the editor on D1 yields [ClientId(a)].
    return activeClientsModel.activeClients.filter { it.value == expectedDocumentId }.map { ClientId(it.key) }
  }

  override fun getLeadActiveToolWindowId(): String? {
    // Each missing link (no lead, lead without client id, no entry) ends in null.
    val leadUser = UserManager.getInstance(project).lead.value ?: return null
    val leadClientId = leadUser.getClientId() ?: return null
    return IdeBackend.getInstance(project).toolWindowModel.activeClients[leadClientId.value]?.toolWindowId
  }

  companion object {
    private val logger: Logger = Logger.getInstance(FrontendCWMUserFocusHost::class.java)
  }
}
