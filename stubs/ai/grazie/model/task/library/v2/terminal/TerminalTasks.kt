// Stand-in for the task model library (not available here): the four terminal tasks. Each has a name, a Schema
// of typed keys and a default, untagged call; what they share stands once in TerminalTask and the schemas.
package ai.grazie.model.task.library.v2.terminal

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskId
import ai.grazie.model.task.library.terminal.DeviceMetadata
import ai.grazie.model.task.library.terminal.TerminalHistory
import ai.grazie.model.task.library.terminal.TerminalMetadata

abstract class TerminalTask(name: String) {
    val name = TaskId(name)

    /** The untagged call of this task with the parameters that [parameters] adds. */
    protected fun call(parameters: TaskParameters.Builder.() -> Unit) = TaskCall(name, TaskParameters.build(parameters))
}

open class TerminalSchema {
    val device = TaskParameters.Key<DeviceMetadata>("device")
    val terminal = TaskParameters.Key<TerminalMetadata>("terminal")
}

open class TerminalHistorySchema : TerminalSchema() {
    val history = TaskParameters.Key<TerminalHistory>("history")
}

object TerminalExplainCommandTask : TerminalTask("terminal-explain-command") {
    object Schema : TerminalHistorySchema() {
        val command = TaskParameters.Key<String>("command")
    }

    fun default(device: DeviceMetadata, terminal: TerminalMetadata, history: TerminalHistory, command: String) = call {
        add(Schema.device, device)
        add(Schema.terminal, terminal)
        add(Schema.history, history)
        add(Schema.command, command)
    }
}

object TerminalFixCommandTask : TerminalTask("terminal-fix-command") {
    object Schema : TerminalSchema() {
        val command = TaskParameters.Key<TerminalHistory.HistoryEntry>("command")
    }

    fun default(device: DeviceMetadata, terminal: TerminalMetadata, command: TerminalHistory.HistoryEntry) = call {
        add(Schema.device, device)
        add(Schema.terminal, terminal)
        add(Schema.command, command)
    }
}

object TerminalPredictNextCommandTask : TerminalTask("terminal-predict-next-command") {
    object Schema : TerminalHistorySchema() {
        val prefix = TaskParameters.Key<String>("prefix")
    }

    fun default(device: DeviceMetadata, terminal: TerminalMetadata, history: TerminalHistory, prefix: String) = call {
        add(Schema.device, device)
        add(Schema.terminal, terminal)
        add(Schema.history, history)
        add(Schema.prefix, prefix)
    }
}

object TerminalTextToCommandTask : TerminalTask("terminal-text-to-command") {
    object Schema : TerminalHistorySchema() {
        val request = TaskParameters.Key<String>("request")
    }

    fun default(device: DeviceMetadata, terminal: TerminalMetadata, history: TerminalHistory, request: String) = call {
        add(Schema.device, device)
        add(Schema.terminal, terminal)
        add(Schema.history, history)
        add(Schema.request, request)
    }
}
