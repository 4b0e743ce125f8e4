// Stand-in for the task model library (not available here): the tag that marks a task call.
package ai.grazie.model.task.id

data class TaskTag(val name: String)
