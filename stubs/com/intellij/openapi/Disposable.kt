// Stand-in for the host platform: something to dispose of, in the tree that Disposer keeps.
package com.intellij.openapi

fun interface Disposable {
  fun dispose()
}
