// Stand-in for the host platform: icons, colors, small components.
package com.intellij.ui

import com.intellij.openapi.util.IconLoader
import com.intellij.openapi.util.registry.Registry
import com.intellij.ui.icons.IconReplacer
import java.awt.*
import javax.swing.*

open class LayeredIcon(vararg icons: Icon?) : Icon {
  val allLayers: Array<Icon?> = arrayOf(*icons)

  override fun getIconWidth() = allLayers.maxOf { it?.iconWidth ?: 0 }

  override fun getIconHeight() = allLayers.maxOf { it?.iconHeight ?: 0 }

  override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) = allLayers.forEach {
    it?.paintIcon(c, g, x + (iconWidth - it.iconWidth) / 2, y + (iconHeight - it.iconHeight) / 2)
  }

  open fun replaceBy(replacer: IconReplacer) = LayeredIcon(*allLayers.map(replacer::replaceIcon).toTypedArray())

  open fun getDarkIcon(isDark: Boolean): Icon = LayeredIcon(*allLayers.map { it?.let { IconLoader.getDarkIcon(it, isDark) } }.toTypedArray())
}

/**
 * An object in this stub; in the platform, JBColor is a Color subclass that holds light and dark
 * values.
 */
object JBColor {
  fun namedColor(name: String, default: Color): Color = UIManager.getColor(name) ?: default

  fun foreground() = namedColor("Label.foreground", Color.BLACK)
}

object ColorUtil {
  fun toHtmlColor(c: Color) = "#%06x".format(c.rgb and 0xFFFFFF)
}

object ExperimentalUI {
  fun isNewUI() = Registry.`is`("ide.experimental.ui", true)
}

class SpinningProgressIcon : Icon {
  override fun getIconWidth() = 16

  override fun getIconHeight() = 16

  override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
    g.color = Color.GRAY
    g.drawArc(x + 2, y + 2, 12, 12, (System.currentTimeMillis() / 3 % 360).toInt(), 270)
    if (c?.isShowing == true) Timer(60) { c.repaint() }.apply { isRepeats = false }.start()
  }
}

class GroupHeaderSeparator(private val labelInsets: Insets) : JComponent() {
  var hideLine = false

  override fun getPreferredSize() = Dimension(0, labelInsets.top + labelInsets.bottom + 1)

  override fun paintComponent(g: Graphics) {
    if (!hideLine) g.drawLine(labelInsets.left, labelInsets.top, width - labelInsets.right, labelInsets.top)
  }
}
