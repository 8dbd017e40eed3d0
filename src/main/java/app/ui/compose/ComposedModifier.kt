/*
 * Expands modifiers built with chain into plain modifiers inside a Composer. chain appends an
 * element holding a composable factory. resolveModifier walks the chain, runs each such factory
 * with the composer and resolves its output again, so nested composed modifiers are flattened too.
 * A chain with no composed elements is returned as is, without opening any group.
 */
package app.ui.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.InspectorInfo
import androidx.compose.ui.platform.InspectorValueInfo
import androidx.compose.ui.platform.NoInspectorInfo

/**
 * 创建一个 [Modifier]，提供对合成的访问权限以用于延迟实例化链。
 */
public fun Modifier.chain(
    inspectorInfo: InspectorInfo.() -> Unit = NoInspectorInfo,
    factory: @Composable Modifier.() -> Modifier
): Modifier = then(ComposedModifier(inspectorInfo, factory))

public fun Composer.composeModifier(modifier: Modifier): Modifier = resolveModifier(modifier)

public fun Composer.resolveModifierWithKey(modifier: Modifier): Modifier {
    // Wraps resolution in an extra replace group with a fixed key, unlike composeModifier.
    startReplaceGroup(439770924)
    val resolved = resolveModifier(modifier)
    endReplaceGroup()
    return resolved
}

// 将链中的组合修饰符逐个调用其 factory 展开为普通修饰符
private fun Composer.resolveModifier(modifier: Modifier): Modifier {
    if (modifier.all(NonComposedFilter)) {
        return modifier
    }
    startReplaceableGroup(1219399079)
    // Folds from the outermost element, so resolved elements keep their original order.
    val resolved = modifier.foldIn<Modifier>(Modifier) { result, element ->
        val result2 = if (element is ComposedModifier) {
            @Suppress("UNCHECKED_CAST")
            val factory = element.factory as Modifier.(Composer, Int) -> Modifier
            // Each factory runs on an empty Modifier with this composer and 0 for its int
            // argument.
            val composed = factory(Modifier, this, 0)
            resolveModifier(composed)
        } else {
            element
        }
        result.then(result2)
    }
    endReplaceableGroup()
    return resolved
}

private object NonComposedFilter : (Modifier.Element) -> Boolean {
    override fun invoke(element: Modifier.Element): Boolean {
        return element !is ComposedModifier
    }
}

// A modifier element whose factory is run by resolveModifier to give the real modifier.
private open class ComposedModifier(
    inspectorInfo: InspectorInfo.() -> Unit,
    val factory: @Composable Modifier.() -> Modifier
) : Modifier.Element, InspectorValueInfo(inspectorInfo)
