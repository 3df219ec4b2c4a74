// Stand-in for the host platform: keys, user data, the disposal tree, text annotations.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

class Key<T>(val name: String) {
  companion object {
    fun <T> create(name: String) = Key<T>(name)
  }
}

interface UserDataHolder {
  fun <T> getUserData(key: Key<T>): T?
  fun <T> putUserData(key: Key<T>, value: T?)
}

open class UserDataHolderBase : UserDataHolder {
  private val data = ConcurrentHashMap<Key<*>, Any>()

  @Suppress("UNCHECKED_CAST")
  override fun <T> getUserData(key: Key<T>) = data[key] as T?

  override fun <T> putUserData(key: Key<T>, value: T?) {
    if (value == null) data.remove(key) else data[key] = value
  }
}

/** Each is disposed once, after its children (latest first); a child of a disposed parent goes at once. */
object Disposer {
  private val children = WeakHashMap<Disposable, MutableList<Disposable>>()
  private val disposed = WeakHashMap<Disposable, Unit>()

  fun newDisposable(): Disposable = object : Disposable { override fun dispose() {} }

  fun register(parent: Disposable, child: Disposable) {
    val added = synchronized(this) { parent !in disposed && children.getOrPut(parent) { ArrayList() }.add(child) }
    if (!added) dispose(child)
  }

  fun dispose(disposable: Disposable) {
    val kids = synchronized(this) {
      if (disposed.put(disposable, Unit) != null) return
      children.remove(disposable).orEmpty()
    }
    kids.asReversed().forEach(::dispose)
    disposable.dispose()
  }
}

object NlsContexts {
  annotation class Label
  annotation class DialogMessage
}

object NlsActions {
  annotation class ActionText
}
