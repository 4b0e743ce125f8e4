// Stand-in for the task model library (not available here): a task's name, tagged or not.
package ai.grazie.model.task.id

data class TaskId(val name: String, val tag: TaskTag? = null) {
    /** The same name, carrying [tag]. */
    fun tag(tag: TaskTag) = copy(tag = tag)
}
