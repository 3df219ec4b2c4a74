// Stand-in for the host platform's reactive library: signals, properties, viewable collections.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.lifetime.isNotAlive
import java.util.concurrent.CopyOnWriteArrayList

interface ISource<out T> {
  /** Calls [handler] until [lifetime] ends; a property gives its current value at once. */
  fun advise(lifetime: Lifetime, handler: (T) -> Unit)
}

interface ISignal<T> : ISource<T> {
  fun fire(value: T)
}

interface IMutablePropertyBase<T> : ISource<T> {
  fun set(newValue: T)
}

interface IPropertyView<out T> : ISource<T> {
  val value: T

  /** Each value's lifetime ends when the value changes. */
  fun view(lifetime: Lifetime, handler: (Lifetime, T) -> Unit) {
    val lifetimes = SequentialLifetimes(lifetime)
    advise(lifetime) { handler(lifetimes.next(), it) }
  }
}

interface IOptPropertyView<out T : Any> : ISource<T> {
  val valueOrNull: T?

  fun view(lifetime: Lifetime, handler: (Lifetime, T) -> Unit) {
    val lifetimes = SequentialLifetimes(lifetime)
    advise(lifetime) { handler(lifetimes.next(), it) }
  }
}

open class Signal<T> : ISignal<T> {
  private val handlers = CopyOnWriteArrayList<(T) -> Unit>()

  override fun fire(value: T) = handlers.forEach { it(value) }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) =
    lifetime.bracketIfAlive({ handlers.add(handler) }, { handlers.remove(handler) })
}

open class Property<T>(private var current: T) : IPropertyView<T>, IMutablePropertyBase<T> {
  private val change = Signal<T>()

  override var value: T
    get() = current
    set(newValue) {
      if (current == newValue) return
      current = newValue
      change.fire(newValue)
    }

  override fun set(newValue: T) {
    value = newValue
  }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (lifetime.isNotAlive) return
    change.advise(lifetime, handler)
    handler(current)
  }
}

/** No value until the first one is set. */
class OptProperty<T : Any>() : IOptPropertyView<T>, IMutablePropertyBase<T> {
  private val change = Signal<T>()

  constructor(initial: T) : this() {
    set(initial)
  }

  override var valueOrNull: T? = null
    private set

  override fun set(newValue: T) {
    if (valueOrNull == newValue) return
    valueOrNull = newValue
    change.fire(newValue)
  }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (lifetime.isNotAlive) return
    change.advise(lifetime, handler)
    valueOrNull?.let(handler)
  }
}

val <T : Any> IOptPropertyView<T>.valueOrThrow: T
  get() = valueOrNull ?: throw IllegalStateException("The property has no value yet")

fun <T, R> IPropertyView<T>.map(f: (T) -> R): IPropertyView<R> = object : IPropertyView<R> {
  override val value: R get() = f(this@map.value)

  override fun advise(lifetime: Lifetime, handler: (R) -> Unit) {
    var last: Any? = this
    this@map.advise(lifetime) { f(it).let { mapped -> if (mapped != last) handler(mapped).also { last = mapped } } }
  }
}

fun <T> ISource<T>.flowInto(lifetime: Lifetime, target: IMutablePropertyBase<T>) =
  advise(lifetime) { target.set(it) }

fun <T, R> ISource<T>.flowInto(lifetime: Lifetime, target: ISignal<R>, transform: (T) -> R) =
  advise(lifetime) { target.fire(transform(it)) }

fun IPropertyView<Boolean>.whenTrue(lifetime: Lifetime, action: (Lifetime) -> Unit) =
  view(lifetime) { lt, value -> if (value) action(lt) }

fun <T : Any> IPropertyView<T?>.viewNotNull(lifetime: Lifetime, handler: (Lifetime, T) -> Unit) =
  view(lifetime) { lt, value -> if (value != null) handler(lt, value) }

class ViewableList<T : Any> : AbstractMutableList<T>(), ISource<ViewableList.Event<T>> {
  sealed class Event<T>(val index: Int, val newValueOpt: T?) {
    class Add<T>(index: Int, val newValue: T) : Event<T>(index, newValue)
    class Remove<T>(index: Int, val oldValue: T) : Event<T>(index, null)
  }

  private val items = ArrayList<T>()
  private val changes = Signal<Event<T>>()

  override val size: Int get() = items.size

  override fun get(index: Int): T = items[index]

  override fun add(index: Int, element: T) {
    items.add(index, element)
    changes.fire(Event.Add(index, element))
  }

  override fun removeAt(index: Int): T = items.removeAt(index).also { changes.fire(Event.Remove(index, it)) }

  /**
   * This stub reports a replacement as a Remove followed by an Add. The rd library's ViewableList
   * fires a single Update event instead.
   */
  override fun set(index: Int, element: T): T = removeAt(index).also { add(index, element) }

  override fun advise(lifetime: Lifetime, handler: (Event<T>) -> Unit) {
    if (lifetime.isNotAlive) return
    changes.advise(lifetime, handler)
    items.toList().forEachIndexed { index, item -> handler(Event.Add(index, item)) }
  }

  fun view(lifetime: Lifetime, handler: (Lifetime, Int, T) -> Unit) {
    val lifetimes = ArrayList<LifetimeDefinition>()
    advise(lifetime) { event ->
      when (event) {
        is Event.Add -> lifetime.createNested().let {
          lifetimes.add(event.index, it)
          handler(it, event.index, event.newValue)
        }
        is Event.Remove -> lifetimes.removeAt(event.index).terminate()
      }
    }
  }

  fun view(lifetime: Lifetime, handler: (Lifetime, Pair<Int, T>) -> Unit) =
    view(lifetime) { lt: Lifetime, index: Int, item: T -> handler(lt, index to item) }
}

class ViewableMap<K : Any, V : Any> : Iterable<Map.Entry<K, V>>, ISource<ViewableMap.Event<K, V>> {
  sealed class Event<K, V>(val key: K, val newValueOpt: V?) {
    class Add<K, V>(key: K, val newValue: V) : Event<K, V>(key, newValue)
    class Remove<K, V>(key: K) : Event<K, V>(key, null)
  }

  private val map = LinkedHashMap<K, V>()
  private val changes = Signal<Event<K, V>>()

  val size: Int get() = map.size
  val keys: Set<K> get() = map.keys
  val values: Collection<V> get() = map.values

  operator fun get(key: K): V? = map[key]

  operator fun set(key: K, value: V) {
    if (map[key] == value) return
    // Replacing an existing key fires a Remove and then an Add in this stub. The rd library's
    // ViewableMap fires a single Update event for it.
    remove(key)
    map[key] = value
    changes.fire(Event.Add(key, value))
  }

  fun remove(key: K): V? = map.remove(key)?.also { changes.fire(Event.Remove(key)) }

  override fun iterator(): Iterator<Map.Entry<K, V>> = map.entries.toList().iterator()

  override fun advise(lifetime: Lifetime, handler: (Event<K, V>) -> Unit) {
    if (lifetime.isNotAlive) return
    changes.advise(lifetime, handler)
    map.entries.toList().forEach { handler(Event.Add(it.key, it.value)) }
  }

  /** An entry's lifetime ends when the entry goes or changes. */
  fun view(lifetime: Lifetime, handler: (Lifetime, K, V) -> Unit) {
    val lifetimes = HashMap<K, LifetimeDefinition>()
    advise(lifetime) { event ->
      when (event) {
        is Event.Add -> lifetime.createNested().let {
          lifetimes[event.key] = it
          handler(it, event.key, event.newValue)
        }
        is Event.Remove -> lifetimes.remove(event.key)?.terminate()
      }
    }
  }
}
