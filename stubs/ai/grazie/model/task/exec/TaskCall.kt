// Stand-in for the task model library (not available here): one call of a task with its parameters.
package ai.grazie.model.task.exec

import ai.grazie.model.task.id.TaskId

data class TaskCall(val task: TaskId, val parameters: TaskParameters)
