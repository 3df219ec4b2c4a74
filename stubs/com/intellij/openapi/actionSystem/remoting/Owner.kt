// Stand-in for the host platform: the permission only the host's own user has.
package com.intellij.openapi.actionSystem.remoting

import com.intellij.platform.ide.core.permissions.impl.IdePermission

val owner = IdePermission("owner")
