// Stand-in for the host platform: a file the editors may show.
package com.intellij.openapi.vfs

abstract class VirtualFile
