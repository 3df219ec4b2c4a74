package com.intellij.cwm.frontend.ui

import com.intellij.openapi.diagnostic.Logger

/**
 * File-level logger keyed to HostUnderModalityExtListener, so its output is filed under that
 * class's category.
 */
private val logger = Logger.getInstance(HostUnderModalityExtListener::class.java)
