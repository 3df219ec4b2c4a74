// Stand-in for the host platform: a project's lifetime.
package com.jetbrains.rd.platform.util

import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime

fun Project.getLifetime(): Lifetime = componentLifetime
