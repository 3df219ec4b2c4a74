// Stand-in for the host platform: the host user's permission.
package com.intellij.openapi.actionSystem.remoting

import com.intellij.platform.ide.core.permissions.impl.IdePermission

val owner = IdePermission("owner")
