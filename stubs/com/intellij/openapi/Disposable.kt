// Stand-in for the host platform: something to dispose of.
package com.intellij.openapi

fun interface Disposable {
  fun dispose()
}
