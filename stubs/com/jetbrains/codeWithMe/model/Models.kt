// Stand-in for the host platform: session protocol models.
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.RdCall
import com.jetbrains.rd.ide.model.HighlighterModel
import com.jetbrains.rd.ide.model.ProjectId
import com.jetbrains.rd.protocol.IProtocol
import com.jetbrains.rd.protocol.Solution
import com.jetbrains.rd.util.reactive.*

data class RdUserId(val clientIdValue: String)

data class RdUserModel(val userId: RdUserId, val name: String, val colorBucket: Int)

class RdUserProperties {
  val connected = Property(false)
  val telephonyProperty = Property<TelephonyProperties?>(null)
}

data class RdUserFollowingRequest(val userId: RdUserId, val force: Boolean)

data class RdUserFollowingRetarget(val fromUser: RdUserModel, val toUser: RdUserModel)

class UserModel {
  val users = ViewableMap<RdUserId, RdUserModel>()
  val userProperties = ViewableMap<RdUserId, RdUserProperties>()
  val followers = ViewableList<RdUserId>()
  /** The user this client follows. */
  val follow = Property<RdUserId?>(null)
  val followingRequest = Signal<RdUserFollowingRequest>()
  val stopFollowingRequest = Signal<RdUserId>()
  val followingRetarget = Signal<RdUserFollowingRetarget>()
  val jumpTo = Signal<RdUserId>()
}

val Solution.userModel get() = getOrCreateExtension(UserModel::class.java)

class TelephonyProperties {
  val isSharingEnabled = Property(false)
  val isCameraEnabled = Property(false)
  val isMicrophoneEnabled = Property(false)
  val isJoinedToCall = Property(false)
}

class TelephonyModel {
  val telephonyEnabled = Property(false)
  val telephonyUsersCounter = Property(0)
  val guestUserTelephonyProperties = Property<TelephonyProperties?>(null)
}

enum class CWMSessionStatus { UNKNOWN, FREE_SESSION, LICENSED_SESSION }

class CwmSessionModel {
  val status = Property(CWMSessionStatus.UNKNOWN)
  val freeSessionRemainingTimeMs = Property<Long?>(null)
  val companyName = Property<String?>(null)
}

val IProtocol.cwmSessionModel get() = getOrCreateExtension(CwmSessionModel::class.java)

enum class PermissionsLevelModel { FULL_ACCESS, EDIT_FILES }

data class NotPermittedNotification(val actionText: String?, val accessLevel: PermissionsLevelModel, val projectId: ProjectId)

class UserPermissionModel {
  val notifyNotPermitted = Signal<NotPermittedNotification>()
  val requestPermissionsChange = RdCall<PermissionsLevelModel>()
}

val IProtocol.userPermissionModel get() = getOrCreateExtension(UserPermissionModel::class.java)

class RemoteControlSession {
  val kickUser = Signal<RdUserModel>()
}

class UnattendedHostModel {
  val session = Property<RemoteControlSession?>(null)
}

val IProtocol.unattendedHostModel get() = getOrCreateExtension(UnattendedHostModel::class.java)

enum class RdPortType { TCP, NON_USER_TCP }

enum class SocketState { NOT_INITIALIZED, LISTENING, FAILED }

data class RdSocketAddress(val networkInterface: String, val port: Int)

data class RdPortState(val socketState: SocketState, val socketAddress: RdSocketAddress? = null, val failedReason: String? = null)

class RdForwardedPort(val portNumber: Int, val type: RdPortType, state: RdPortState) {
  val rdPortState = OptProperty(state)
}

class PortForwardingModel {
  val enabled = Property(false)
  val ports = ViewableList<RdForwardedPort>()
}

val IProtocol.portForwardingModel get() = getOrCreateExtension(PortForwardingModel::class.java)

data class RemoteCaretData(val clientId: String, val userName: String, val colorBucket: Int)

class RemoteCaretHighlighterModel(
  val data: RemoteCaretData, layer: Int = 0, val isExactRange: Boolean = true, val documentVersion: Long = 0,
  val isGreedyToLeft: Boolean = false, val isGreedyToRight: Boolean = false, val isThinErrorStripeMark: Boolean = false,
  val textToHighlight: String? = null, val textAttributesKey: String? = null, val id: Long = 0,
  val properties: Map<String, String> = emptyMap(), start: Int, end: Int,
) : HighlighterModel(layer, start, end)
