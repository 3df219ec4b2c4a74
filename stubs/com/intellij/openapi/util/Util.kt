// Stand-in for the host platform: keys, user data, Disposer, text ranges, icon variants, annotations.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable
import com.intellij.ui.LayeredIcon
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import javax.swing.Icon
import javax.swing.UIManager

class Key<T>(val name: String) {
  companion object {
    fun <T> create(name: String) = Key<T>(name)
  }
}

open class UserDataHolderBase {
  private val data = ConcurrentHashMap<Key<*>, Any>()

  @Suppress("UNCHECKED_CAST")
  fun <T> getUserData(key: Key<T>) = data[key] as T?

  fun <T> putUserData(key: Key<T>, value: T?) {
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

/**
 * Unlike IntelliJ's, this does not check that the start is at most the end.
 */
class TextRange(val startOffset: Int, val endOffset: Int)

object IconLoader {
  /** The stand-in's icons have no dark variants; a layered icon makes one of its layers'. */
  fun getDarkIcon(icon: Icon, dark: Boolean): Icon = (icon as? LayeredIcon)?.getDarkIcon(dark) ?: icon

  fun isGoodSize(icon: Icon) = icon.iconWidth > 0 && icon.iconHeight > 0

  /** The look and feel greys image icons; others (the stand-in's blanks) stay. */
  fun getDisabledIcon(icon: Icon): Icon = UIManager.getLookAndFeel().getDisabledIcon(null, icon) ?: icon
}

object NlsContexts {
  annotation class Label
  annotation class DialogMessage
}

object NlsActions {
  annotation class ActionText
}
