// Stand-in for the host platform: action helpers, action button look.
package com.intellij.openapi.actionSystem.ex

import com.intellij.openapi.util.IconLoader
import com.intellij.openapi.util.Key
import com.intellij.platform.ide.core.permissions.impl.IdePermission
import javax.swing.Icon

object ActionUtil {
  /** The permissions an action lacks, put on its presentation by the update. */
  val UNSATISFIED_PERMISSIONS = Key.create<List<IdePermission>>("UNSATISFIED_PERMISSIONS")
}

object ActionButtonLook {
  val SYSTEM_LOOK get() = this

  fun getDisabledIcon(icon: Icon) = IconLoader.getDisabledIcon(icon)
}
