package com.intellij.cwm.plugin.common.connection

import com.intellij.openapi.components.service
import com.jetbrains.codeWithMe.model.CWMSessionStatus
import com.jetbrains.codeWithMe.model.cwmSessionModel
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rdclient.client.protocol
import com.jetbrains.thinclient.frontendAppSession

/**
 * The session's status, a free session's remaining time and the company name, as the remote host says; read on
 * each call, so the service may exist before the session connects.
 */
class CwmConnectionStatusService {
  /**
   * Looked up again on every access, never cached.
   */
  private val model get() = frontendAppSession.protocol.cwmSessionModel

  /**
   * These are read-only views: callers observe the values but cannot set them.
   */
  val sessionStatus: IPropertyView<CWMSessionStatus> get() = model.status

  val freeSessionRemainingTimeMs: IPropertyView<Long?> get() = model.freeSessionRemainingTimeMs

  /** The guest is warned when this many minutes, or fewer, are left of a free session. */
  val freeSessionMinutesBeforeWarning: Int = 5

  /**
   * This is a function, unlike the two properties, but it is read the same way; the value may be
   * null.
   */
  fun getCompanyName(): IPropertyView<String?> = model.companyName

  companion object {
    fun getInstance(): CwmConnectionStatusService = service()
  }
}
