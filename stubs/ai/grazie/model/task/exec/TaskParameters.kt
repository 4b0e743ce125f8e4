// Stand-in for the task model library (not available here): a call's parameters, each typed schema key
// with its value, in the order added.
package ai.grazie.model.task.exec

data class TaskParameters(val entries: List<Pair<Key<*>, Any?>>) {
    /** A schema key, whose type is the type of its value. */
    data class Key<T>(val name: String)

    class Builder {
        val entries = mutableListOf<Pair<Key<*>, Any?>>()

        fun <T> add(key: Key<T>, value: T) {
            entries += key to value
        }
    }

    companion object {
        fun build(block: Builder.() -> Unit) = TaskParameters(Builder().apply(block).entries)
    }
}
