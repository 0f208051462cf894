/*
 * Data types for a component dependency graph. Each Component becomes a ComponentNode with edges
 * in both directions. DependencyKey tells a single value apart from a set. A cycle is reported
 * through DependencyCycleException, whose message names components by their provided types.
 */
package components

/** A component: the types it provides ([type] 0 a single value, else a set member) and what it needs. */
class Component(val providedTypes: Set<Any>, val type: Int, val dependencies: List<Dependency>) {
    override fun toString() = providedTypes.toString()
}

/** A need of a component: [kind] 2 a set, [injection] 0 direct. */
class Dependency(val target: Any, val kind: Int = 0, val injection: Int = 0)

class ComponentNode(val component: Component) {
    val dependsOn = HashSet<ComponentNode>()
    val dependents = HashSet<ComponentNode>()
}

data class DependencyKey(val point: Any, val isSet: Boolean)

class DependencyCycleException(message: String) : RuntimeException(message)
