/*
 * Turns a plain-language request into a streamed terminal command suggestion. Each conversion
 * gathers device, shell and history context from the three providers, packs it with the request
 * into one task call, and hands that to the executor. Streamed results come back as plain strings.
 * A non-null tag sends the same parameters under a tagged task name.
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
import ai.grazie.model.task.library.v2.terminal.TerminalTextToCommandTask
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class TerminalTextToCommandFeature<Path>(
    private val device: DeviceMetadataProvider,
    private val history: TerminalHistoryProvider,
    private val metadata: TerminalMetadataProvider<Path>,
    private val executor: StreamDataTasksExecutor,
    private val tag: TaskTag? = null,
) : AiCodeFeature {
    /**
     * Context is read from the providers on every call rather than cached, so each request
     * reflects the current shell, directory and history.
     */
    suspend fun convert(text: String): Flow<String> {
        val deviceMetadata = DeviceMetadata(
            platformName = device.os().display,
            architecture = device.architecture().display,
        )
        // Both paths are turned into strings with toString, so the generic Path type needs no
        // conversion of its own.
        val terminalMetadata = TerminalMetadata(
            shell = metadata.shell(),
            cwd = metadata.path().toString(),
            username = metadata.user(),
            userHome = metadata.userhome().toString(),
        )
        val terminalHistory = TerminalHistory(
            history = history.historyForTasks(2),
        )
        // Without a tag, the task library's default builder makes the call.
        val call = if (tag == null) {
            TerminalTextToCommandTask.default(
                device = deviceMetadata,
                terminal = terminalMetadata,
                history = terminalHistory,
                request = text,
            )
        } else {
            // Tagged task: build the same parameters under the tagged task name
            TaskCall(
                TerminalTextToCommandTask.name.tag(tag),
                TaskParameters.build {
                    add(TerminalTextToCommandTask.Schema.device, deviceMetadata)
                    add(TerminalTextToCommandTask.Schema.terminal, terminalMetadata)
                    add(TerminalTextToCommandTask.Schema.history, terminalHistory)
                    add(TerminalTextToCommandTask.Schema.request, text)
                }
            )
        }
        // Each item the executor streams is reduced to its content string, keeping the flow's
        // order.
        return executor.execute(call).map { it.content }
    }
}
