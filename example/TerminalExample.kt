// Runs one feature against this machine and a history read from standard input, one entry a line:
// exit code<TAB>command<TAB>output<TAB>error (trailing fields may be left out). Usage:
// explain TEXT [TAG] | predict PREFIX [TAG] | convert REQUEST [TAG] | fix [TAG] (fixes the last entry).
package ai.grazie.code.features.terminal.example

import ai.grazie.code.exec.model.DeviceMetadataProvider
import ai.grazie.code.exec.model.TerminalHistoryProvider
import ai.grazie.code.exec.model.TerminalMetadataProvider
import ai.grazie.code.features.terminal.TerminalExplainCommandFeature
import ai.grazie.code.features.terminal.TerminalFixCommandFeature
import ai.grazie.code.features.terminal.TerminalPredictNextCommandFeature
import ai.grazie.code.features.terminal.TerminalTextToCommandFeature
import ai.grazie.model.task.exec.EchoTasksExecutor
import ai.grazie.model.task.id.TaskTag
import kotlinx.coroutines.runBlocking
import java.nio.file.Path

/**
 * fix takes no text argument, so its optional tag is the second argument, while every other
 * feature's is the third.
 */
fun main(args: Array<String>) = runBlocking {
    val device = object : DeviceMetadataProvider {
        override fun os() = DeviceMetadataProvider.Property(System.getProperty("os.name"))
        override fun architecture() = DeviceMetadataProvider.Property(System.getProperty("os.arch"))
    }
    val terminal = object : TerminalMetadataProvider<Path> {
        // orEmpty turns an unset SHELL variable into an empty string.
        override fun shell() = System.getenv("SHELL").orEmpty()
        // An empty path made absolute resolves against the working directory, so this is the
        // directory the program was started in.
        override fun path(): Path = Path.of("").toAbsolutePath()
        override fun user(): String = System.getProperty("user.name")
        override fun userhome(): Path = Path.of(System.getProperty("user.home"))
    }
    // Reading stops at end of input, where readLine returns null. The three appended empty strings
    // make fields 1 to 3 exist on short lines: "1\tgit psh" gives command "git psh", empty output
    // and error, and exit code 1. A first field that is not an integer makes toInt throw.
    val entries = generateSequence(::readLine).map { line ->
        val fields = line.split('\t') + List(3) { "" }
        TerminalHistoryProvider.HistoryEntry(fields[1], fields[2], fields[3], fields[0].toInt())
    }.toList()
    val history = object : TerminalHistoryProvider {
        override fun history() = entries
    }
    val executor = EchoTasksExecutor()
    // getOrNull leaves the call untagged when the tag argument is missing.
    val tag = args.getOrNull(if (args[0] == "fix") 1 else 2)?.let(::TaskTag)
    // For fix, entries.last() is the final line read; it throws NoSuchElementException when the
    // input had no lines.
    val answer = when (args[0]) {
        "explain" -> TerminalExplainCommandFeature(device, history, terminal, executor, tag).explain(args[1])
        "predict" -> TerminalPredictNextCommandFeature(device, history, terminal, executor, tag).predict(args[1])
        "convert" -> TerminalTextToCommandFeature(device, history, terminal, executor, tag).convert(args[1])
        "fix" -> TerminalFixCommandFeature(device, terminal, executor, tag).fix(entries.last())
        else -> error("unknown feature: ${args[0]}")
    }
    // Each streamed piece is printed on its own line. With EchoTasksExecutor, these pieces are the
    // task name (with :tag when tagged) and then each parameter as key=value.
    answer.collect(::println)
}
