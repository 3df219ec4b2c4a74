// Stand-in for the host platform: usage statistics, written to the log.
package com.intellij.platform.split.statistics

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project

object CodeWithMeLifecycleUsagesCollector {
  object CodeWithMeLifecycleLogger {
    private val log = Logger.getInstance(CodeWithMeLifecycleUsagesCollector::class.java)

    fun onPermissionsRequested(sessionId: String?, currentMode: String, requestedLevel: String, place: String) =
      log.info("permissions.requested session=$sessionId mode=$currentMode level=$requestedLevel place=$place")

    fun onLeaveSessionAtClient(project: Project?) = log.info("session.left project=${project?.name}")
  }
}
