// Stand-in for the host platform: files.
package com.intellij.openapi.vfs

abstract class VirtualFile
