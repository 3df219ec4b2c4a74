// Stand-in for the host platform: client start, app session, in-process remote host, empty editor text.
package com.jetbrains.thinclient

import com.intellij.DynamicBundle
import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.*
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.ex.ProjectManagerEx
import com.intellij.openapi.rd.util.lifetime
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.wm.*
import com.intellij.platform.frontend.split.FrontendProcessInfo
import com.intellij.platform.frontend.split.connection.FrontendProjectKeys
import com.intellij.platform.frontend.split.connection.comms.ConnectionProgressWindowProvider
import com.intellij.platform.ide.core.permissions.impl.IdePermission
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.*
import com.jetbrains.rd.actions.*
import com.jetbrains.rd.ide.model.*
import com.jetbrains.rd.protocol.*
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.*
import com.jetbrains.rdclient.client.projectSessionKey
import com.jetbrains.rdclient.connection.ClientSessionListener
import com.jetbrains.rdclient.daemon.runHighlighterDaemon
import com.jetbrains.thinclient.ui.DisconnectHelper
import com.jetbrains.thinclient.unattendedHost.*
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.swing.Swing
import java.lang.reflect.ParameterizedType
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.swing.JComponent
import javax.swing.SwingUtilities

enum class FrontendRole { GUEST, CONTROLLER }

/** The example and tests fill its models; the client reads them. */
class RemoteHost(val projectName: String = "project", val hostUserName: String = "Host", val guestClientId: String = "Guest") {
  val protocol = IProtocol()
  val solution = Solution()
  val sessionId = UUID.randomUUID().toString()
  val pin = ByteArray(4).also { SecureRandom().nextBytes(it) }
  /** The client waits until the host lets it in. */
  val accepted = Property(true)
  @Volatile
  var grantedLevels: List<AccessLevelMarker> = emptyList()
  /** By action id; an action with none is unrestricted. */
  val actionRequirements = ConcurrentHashMap<String, AccessRequirements>()
  /** By action id, for the permissions API. */
  val actionPermissions = ConcurrentHashMap<String, List<IdePermission>>()
  val documents = ViewableMap<String, DocumentModel>()
  /** The host records what the guest asks for and grants nothing by itself. */
  val permissionRequests = ViewableList<PermissionsLevelModel>()

  init {
    protocol.userPermissionModel.requestPermissionsChange.handler = { _, level ->
      permissionRequests += level
      logger<RemoteHost>().info("the guest asks for $level")
    }
  }
}

interface ThinClientEditorEmptyTextCustomizer {
  fun getWorkspaceMessage(splitters: JComponent): String?
  fun isApplicable(): Boolean

  companion object {
    val EP_NAME = ExtensionPointName<ThinClientEditorEmptyTextCustomizer>("com.intellij.editorEmptyTextCustomizer")
  }
}

internal var currentAppSession: ClientAppSession? = null

@get:JvmName("frontendAppSession")
val frontendAppSession get() = getFrontendAppSession()

fun getFrontendAppSession() = currentAppSession ?: error("not connected")

object PlatformFrontendSplitBundle {
  private val bundle = DynamicBundle(PlatformFrontendSplitBundle::class.java, "messages.PlatformStandIn")

  fun message(key: String, vararg params: Any) = bundle.getMessage(key, *params)
}

internal fun <T> onEdt(action: () -> T): T {
  if (SwingUtilities.isEventDispatchThread()) return action()
  var result: Result<T>? = null
  SwingUtilities.invokeAndWait { result = runCatching(action) }
  return result!!.getOrThrow()
}

/** Ends any earlier session; null when cancelled. Blocks, so not on the Swing thread. */
fun startClient(host: RemoteHost, role: FrontendRole = FrontendRole.GUEST, unattended: Boolean = false): ClientProjectSession? {
  DisconnectHelper.disconnect()
  FrontendProcessInfo.role = role
  val scope = CoroutineScope(SupervisorJob() + Dispatchers.Swing)
  try {
    val window = onEdt {
      ExtensionPointName<ConnectionProgressWindowProvider>("com.intellij.connectionProgressWindowProvider").extensionList
        .firstOrNull()?.createConnectionProgressWindow(unattended, scope)
    }
    val dialog = window as? DialogWrapper
    dialog?.let { SwingUtilities.invokeLater { it.show() } }
    window?.pinHandler?.handlePin(host.pin)
    val accepted = CompletableDeferred<Boolean>()
    val waiting = LifetimeDefinition()
    host.accepted.whenTrue(waiting) { accepted.complete(true) }
    window?.let { scope.launch { it.isCancelled.first { cancelled -> cancelled }; accepted.complete(false) } }
    val connected = runBlocking { accepted.await() }
    waiting.terminate()
    if (!connected) return null
    dialog?.let { onEdt { it.close(DialogWrapper.OK_EXIT_CODE) } }
  }
  finally {
    scope.cancel()
  }

  ClientId.currentOrNull = ClientId(host.guestClientId)
  val app = ClientAppSession(host, application.lifetime.createNested())
  currentAppSession = app
  if (unattended) with(ThinClientUnattendedHostControlHost.session) {
    value = UnattendedSession(host.protocol.unattendedHostModel)
    app.lifetime.onTermination { value = null }
  }
  ExtensionPointName<RootExtListener<Any>>("com.intellij.rootExtListener").extensionList.forEach {
    it.extensionCreated(app.lifetime, app, host.protocol.modelFor(it, RootExtListener::class.java))
  }

  val project = ProjectManagerEx.getInstanceEx().openProject(host.projectName)
  // the session's project, its window with it, closes when the session ends
  app.lifetime.onTermination { ProjectManagerEx.getInstanceEx().closeAndDispose(project) }
  project.putUserData(FrontendProjectKeys.projectRdCodeWithMe, RdCodeWithMeProject(host.hostUserName, host.projectName))
  val lifetime = app.lifetime.createNested().also { project.lifetime.onTermination(it::terminate) }
  val session = ClientProjectSession(project, app, lifetime)
  project.putUserData(projectSessionKey, session)
  ExtensionPointName<SolutionExtListener<Any>>("com.intellij.solutionExtListener").extensionList.forEach {
    it.extensionCreated(lifetime, session, host.solution.modelFor(it, SolutionExtListener::class.java))
  }
  application.messageBus.syncPublisher(ClientSessionListener.TOPIC).projectSessionInitialized(lifetime, session)
  val toolWindows = ToolWindowManager.getInstance(project)
  host.solution.toolWindowModel.toolWindows.view(lifetime) { lt, id, _ ->
    onEdt { toolWindows.registerToolWindow(RegisterToolWindowTask(id)) }
    lt.onTermination { onEdt { if (!project.isDisposed) toolWindows.unregisterToolWindow(id) } }
  }
  runBlocking {
    ExtensionPointName<ProjectActivity>("com.intellij.postStartupActivity").extensionList.forEach { it.execute(project) }
  }
  onEdt { WindowManager.getInstance().openFrame(project) }
  runHighlighterDaemon(project, host.documents, lifetime)
  return session
}

/** The model of the listener's type argument to [listenerType]. */
@Suppress("UNCHECKED_CAST")
private fun ModelContainer.modelFor(listener: Any, listenerType: Class<*>) = getOrCreateExtension(
  listener.javaClass.genericInterfaces.filterIsInstance<ParameterizedType>().first { it.rawType == listenerType }
    .actualTypeArguments[0] as Class<Any>)
