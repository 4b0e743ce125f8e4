// Stand-in for the task model library (not available here): runs a task call and streams its answer.
package ai.grazie.model.task.exec

import kotlinx.coroutines.flow.Flow

interface StreamDataTasksExecutor {
    fun execute(call: TaskCall): Flow<StreamData>
}

/** One streamed piece of a task's answer. */
data class StreamData(val content: String)
