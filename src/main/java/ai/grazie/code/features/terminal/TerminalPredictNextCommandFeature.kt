/*
 * Predicts the next terminal command from device, shell and history context plus the typed prefix,
 * and streams the model's reply as strings. Each predict call reads the providers afresh, so no
 * state carries over between calls. A non-null tag switches from the task's default call to a
 * tagged task name with hand-built parameters.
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
import ai.grazie.model.task.library.v2.terminal.TerminalPredictNextCommandTask

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class TerminalPredictNextCommandFeature<Path>(
    private val device: DeviceMetadataProvider,
    private val history: TerminalHistoryProvider,
    private val metadata: TerminalMetadataProvider<Path>,
    private val executor: StreamDataTasksExecutor,
    private val tag: TaskTag? = null
) : AiCodeFeature {
    suspend fun predict(prefix: String): Flow<String> {
        val deviceMetadata = DeviceMetadata(device.os().display, device.architecture().display)
        // Path is a type parameter, so path and home directory reach the task as their string
        // form.
        val terminalMetadata = TerminalMetadata(metadata.shell(), "${metadata.path()}", metadata.user(), "${metadata.userhome()}")
        val terminalHistory = TerminalHistory(history.historyForTasks(8))

        // Untagged calls use the task's default call; tagged calls build the parameters explicitly
        val call = if (tag == null) {
            TerminalPredictNextCommandTask.default(deviceMetadata, terminalMetadata, terminalHistory, prefix)
        } else {
            // Passes the same four values as the default branch, each under its schema key, so new
            // inputs must go into both branches.
            TaskCall(
                TerminalPredictNextCommandTask.name.tag(tag),
                TaskParameters.build {
                    add(TerminalPredictNextCommandTask.Schema.device, deviceMetadata)
                    add(TerminalPredictNextCommandTask.Schema.terminal, terminalMetadata)
                    add(TerminalPredictNextCommandTask.Schema.history, terminalHistory)
                    add(TerminalPredictNextCommandTask.Schema.prefix, prefix)
                }
            )
        }

        // Callers receive only each streamed item's content, mapped lazily as the returned flow is
        // collected.
        return executor.execute(call).map { it.content }
    }
}
