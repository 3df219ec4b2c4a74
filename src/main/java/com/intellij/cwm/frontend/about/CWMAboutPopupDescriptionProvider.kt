package com.intellij.cwm.frontend.about

import com.intellij.cwm.frontend.CodeWithMeFrontendBundle
import com.intellij.ide.AboutPopupDescriptionProvider
import com.intellij.platform.frontend.split.FrontendProcessInfo

/**
 * Adds the Code With Me guest note to the about popup when running as a guest.
 */
class CWMAboutPopupDescriptionProvider : AboutPopupDescriptionProvider {
  /**
   * Returns null outside guest mode, so non-guests get no extra text in the about popup.
   */
  override fun getDescription(): String? {
    return if (FrontendProcessInfo.isGuest())
      CodeWithMeFrontendBundle.message("guest.code.with.me")
    else
      null
  }
}
