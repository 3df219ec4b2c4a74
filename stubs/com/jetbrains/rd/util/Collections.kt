// Stand-in for the host platform's reactive library: collection helpers tied to lifetimes.
package com.jetbrains.rd.util

import com.jetbrains.rd.util.lifetime.Lifetime

/** Adds [value], which must not be there yet, until [lifetime] ends. */
fun <T> MutableCollection<T>.addUnique(lifetime: Lifetime, value: T) = lifetime.bracketIfAlive(
  { require(!contains(value)) { "$value is already there" }; add(value) },
  { remove(value) })
