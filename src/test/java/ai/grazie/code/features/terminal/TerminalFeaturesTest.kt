/*
 * Tests each of the four terminal features against fixed device and terminal providers and a
 * RecordingExecutor. That executor records every TaskCall and streams canned items back. Each test
 * checks two things: the feature yields those items unchanged, and the recorded call equals the
 * task's default call. That default call is built from the expected metadata and the expected
 * slice of mapped history. A history of size n holds entries 0 to n-1, where entry i has exit code
 * i.
 */
package ai.grazie.code.features.terminal

import ai.grazie.code.exec.model.DeviceMetadataProvider
import ai.grazie.code.exec.model.TerminalHistoryProvider
import ai.grazie.code.exec.model.TerminalMetadataProvider
import ai.grazie.model.task.exec.StreamData
import ai.grazie.model.task.exec.StreamDataTasksExecutor
import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.library.terminal.DeviceMetadata
import ai.grazie.model.task.library.terminal.TerminalHistory
import ai.grazie.model.task.library.terminal.TerminalMetadata
import ai.grazie.model.task.library.v2.terminal.TerminalExplainCommandTask
import ai.grazie.model.task.library.v2.terminal.TerminalFixCommandTask
import ai.grazie.model.task.library.v2.terminal.TerminalPredictNextCommandTask
import ai.grazie.model.task.library.v2.terminal.TerminalTextToCommandTask
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Path

class TerminalFeaturesTest {
    private val device = object : DeviceMetadataProvider {
        override fun os() = DeviceMetadataProvider.Property("Linux")
        override fun architecture() = DeviceMetadataProvider.Property("amd64")
    }
    private val terminal = object : TerminalMetadataProvider<Path> {
        override fun shell() = "/bin/bash"
        override fun path(): Path = Path.of("/work")
        override fun user() = "dev"
        override fun userhome(): Path = Path.of("/home/dev")
    }
    /**
     * These are the values a feature is expected to derive from the providers above: the Property
     * display strings, and the paths turned into strings.
     */
    private val deviceMetadata = DeviceMetadata("Linux", "amd64")
    private val terminalMetadata = TerminalMetadata("/bin/bash", "/work", "dev", "/home/dev")

    /** Entry i has exit code i, so only entry 0 did not fail. */
    private fun entry(i: Int) = TerminalHistoryProvider.HistoryEntry("cmd$i", "out$i", "err$i", i)
    /**
     * This is what historyForTasks builds from entry(i), and it is used to state the expected
     * history.
     */
    private fun mapped(i: Int) = TerminalHistory.HistoryEntry("cmd$i", "out$i", "err$i", i)
    private fun history(size: Int) = object : TerminalHistoryProvider {
        // Entries run from 0 to size-1, oldest first, so the last k entries are size-k to size-1.
        override fun history() = (0 until size).map(::entry)
    }

    /** Records each call and streams [items] as its answer. */
    private class RecordingExecutor(private vararg val items: String) : StreamDataTasksExecutor {
        val calls = mutableListOf<TaskCall>()

        override fun execute(call: TaskCall): Flow<StreamData> {
            // The call is recorded as soon as execute is invoked, before the returned flow is
            // collected.
            calls += call
            return items.map(::StreamData).asFlow()
        }
    }

    @Test
    fun `explain sends the providers' data, the last 2 entries and the text, and yields the streamed text`() = runBlocking {
        val executor = RecordingExecutor("Lists", " files")
        val text = TerminalExplainCommandFeature(device, history(3), terminal, executor).explain("ls -la").toList()

        // The answer is the text of the streamed items, in order and not joined.
        assertEquals(listOf("Lists", " files"), text)
        // history(3) holds entries 0, 1 and 2, and explain is expected to send only the last 2.
        val history = TerminalHistory(listOf(mapped(1), mapped(2)))
        // single also asserts that the feature made exactly one call.
        assertEquals(TerminalExplainCommandTask.default(deviceMetadata, terminalMetadata, history, "ls -la"), executor.calls.single())
    }

    @Test
    fun `fix sends a failed entry and skips one that did not fail`() = runBlocking {
        val executor = RecordingExecutor("git push")
        val feature = TerminalFixCommandFeature(device, terminal, executor)

        // entry(0) has exit code 0, so fix yields an empty flow, and the next check shows it never
        // called the executor.
        assertEquals(emptyList<String>(), feature.fix(entry(0)).toList())
        assertEquals(emptyList<TaskCall>(), executor.calls)
        assertEquals(listOf("git push"), feature.fix(entry(1)).toList())
        // single over all recorded calls also shows that fix(entry(0)) added none.
        assertEquals(TerminalFixCommandTask.default(deviceMetadata, terminalMetadata, mapped(1)), executor.calls.single())
    }

    @Test
    fun `predict sends the last 8 entries and the prefix`() = runBlocking {
        val executor = RecordingExecutor("git status")
        assertEquals(listOf("git status"), TerminalPredictNextCommandFeature(device, history(10), terminal, executor).predict("git s").toList())

        // From 10 entries, the last 8 are entries 2 to 9.
        val history = TerminalHistory((2 until 10).map(::mapped))
        assertEquals(TerminalPredictNextCommandTask.default(deviceMetadata, terminalMetadata, history, "git s"), executor.calls.single())
    }

    @Test
    fun `convert with a tag sends the default's parameters under the tagged name`() = runBlocking {
        val tag = TaskTag("beta")
        val executor = RecordingExecutor("ls")
        assertEquals(listOf("ls"), TerminalTextToCommandFeature(device, history(3), terminal, executor, tag).convert("list files").toList())

        // Like explain, convert is expected to send the last 2 of the 3 entries.
        val untagged = TerminalTextToCommandTask.default(deviceMetadata, terminalMetadata, TerminalHistory(listOf(mapped(1), mapped(2))), "list files")
        // The tag changes only the task id, through TaskId.tag. The expected call therefore takes
        // the untagged default's parameters under the tagged name.
        assertEquals(TaskCall(TerminalTextToCommandTask.name.tag(tag), untagged.parameters), executor.calls.single())
    }
}
