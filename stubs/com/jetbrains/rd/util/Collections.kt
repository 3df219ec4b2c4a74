// Stand-in for the host platform's reactive library: collection helpers.
package com.jetbrains.rd.util

import com.jetbrains.rd.util.lifetime.Lifetime

fun <T> MutableCollection<T>.addUnique(lifetime: Lifetime, value: T) = lifetime.bracketIfAlive(
  { require(!contains(value)) { "$value is already there" }; add(value) },
  { remove(value) })
