/*
 * Turns a failed terminal history entry into a stream of text from an AI task executor. fix
 * gathers device details and terminal details from the injected providers and copies the entry's
 * command, output, error and exit code. It packs these three values into a call for the terminal
 * fix command task and passes the call to the executor. A non-null tag switches to a tagged task
 * name with the same three parameters.
 */
package ai.grazie.code.features.terminal

import ai.grazie.code.exec.model.DeviceMetadataProvider
import ai.grazie.code.exec.model.TerminalHistoryProvider
import ai.grazie.code.exec.model.TerminalMetadataProvider
import ai.grazie.code.features.common.completion.AiCodeFeature
import ai.grazie.model.task.exec.StreamDataTasksExecutor
import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.library.terminal.DeviceMetadata
import ai.grazie.model.task.library.terminal.TerminalHistory
import ai.grazie.model.task.library.terminal.TerminalMetadata
import ai.grazie.model.task.library.v2.terminal.TerminalFixCommandTask
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.map

class TerminalFixCommandFeature<Path>(
    private val device: DeviceMetadataProvider,
    private val metadata: TerminalMetadataProvider<Path>,
    private val executor: StreamDataTasksExecutor,
    private val tag: TaskTag? = null
): AiCodeFeature {
    suspend fun fix(entry: TerminalHistoryProvider.HistoryEntry): Flow<String> {
        // Entries not flagged as errors return an empty flow, so no task is sent.
        if (!entry.isError) return emptyFlow()

        val deviceMetadata = DeviceMetadata(
            platformName = device.os().display,
            architecture = device.architecture().display
        )

        val terminalMetadata = TerminalMetadata(
            shell = metadata.shell(),
            cwd = metadata.path().toString(),
            username = metadata.user(),
            userHome = metadata.userhome().toString()
        )

        val command = TerminalHistory.HistoryEntry(
            command = entry.command,
            stdout = entry.output,
            stderr = entry.error,
            exitCode = entry.code
        )

        // Without a tag the task's default call is used. With a tag, each schema key is added by
        // hand to a call under the tagged task name.
        val prompt = if (tag == null) {
            TerminalFixCommandTask.default(deviceMetadata, terminalMetadata, command)
        } else {
            TaskCall(
                task = TerminalFixCommandTask.name.tag(tag),
                parameters = TaskParameters.build {
                    add(TerminalFixCommandTask.Schema.device, deviceMetadata)
                    add(TerminalFixCommandTask.Schema.terminal, terminalMetadata)
                    add(TerminalFixCommandTask.Schema.command, command)
                }
            )
        }

        // Each item the executor streams is mapped to its content string, in the order it is
        // emitted.
        return executor.execute(prompt).map { it.content }
    }
}
