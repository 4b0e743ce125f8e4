// Stand-in for the remote AI task service (not available here): answers each call by streaming, as separate
// items, the task name (with ":tag" when it has one), then each parameter as key=value, in the order added.
package ai.grazie.model.task.exec

import kotlinx.coroutines.flow.flow

class EchoTasksExecutor : StreamDataTasksExecutor {
    override fun execute(call: TaskCall) = flow {
        emit(StreamData(listOfNotNull(call.task.name, call.task.tag?.name).joinToString(":")))
        for ((key, value) in call.parameters.entries) emit(StreamData("${key.name}=$value"))
    }
}
