/*
 * Asks a task executor to explain a terminal command and streams the reply back as text. explain
 * reads device details, terminal state and recent history from the three providers. It then wraps
 * them with the command in a TerminalExplainCommandTask call. The optional tag only changes the
 * task name the call goes under.
 */
package ai.grazie.code.features.terminal

import ai.grazie.code.exec.model.DeviceMetadataProvider
import ai.grazie.code.exec.model.TerminalHistoryProvider
import ai.grazie.code.exec.model.TerminalMetadataProvider
import ai.grazie.code.features.common.completion.AiCodeFeature
import ai.grazie.code.features.terminal.utils.historyForTasks
import ai.grazie.model.task.exec.StreamDataTasksExecutor
import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.library.terminal.DeviceMetadata
import ai.grazie.model.task.library.terminal.TerminalHistory
import ai.grazie.model.task.library.terminal.TerminalMetadata
import ai.grazie.model.task.library.v2.terminal.TerminalExplainCommandTask

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class TerminalExplainCommandFeature<Path>(
    private val device: DeviceMetadataProvider,
    private val history: TerminalHistoryProvider,
    private val metadata: TerminalMetadataProvider<Path>,
    private val executor: StreamDataTasksExecutor,
    private val tag: TaskTag? = null,
) : AiCodeFeature {
    suspend fun explain(text: String): Flow<String> {
        val dev = DeviceMetadata(device.os().display, device.architecture().display)
        // Path values become strings through toString, so the task receives the working directory
        // and home directory as text whatever Path type is used.
        val term = TerminalMetadata(metadata.shell(), metadata.path().toString(), metadata.user(), metadata.userhome().toString())
        val hist = TerminalHistory(history.historyForTasks(2))

        // Untagged calls use the task's default call; tagged ones build the same parameters under the tagged name
        val call = when (tag) {
            null -> TerminalExplainCommandTask.default(dev, term, hist, text)
            else -> TaskCall(
                TerminalExplainCommandTask.name.tag(tag),
                TaskParameters.build {
                    add(TerminalExplainCommandTask.Schema.device, dev)
                    add(TerminalExplainCommandTask.Schema.terminal, term)
                    add(TerminalExplainCommandTask.Schema.history, hist)
                    add(TerminalExplainCommandTask.Schema.command, text)
                }
            )
        }

        // Each executor emission is reduced to its content, so callers get text pieces in emission
        // order rather than one whole answer.
        return executor.execute(call).map { it.content }
    }
}
