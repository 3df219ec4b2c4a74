// Stand-in for the host platform: host-raised dialogs.
package com.jetbrains.rdclient.protocol

import com.intellij.openapi.ui.DialogWrapper

/** A modal dialog returns when it closes. */
fun showProtocolBasedDialog(dialog: DialogWrapper) = dialog.show()
