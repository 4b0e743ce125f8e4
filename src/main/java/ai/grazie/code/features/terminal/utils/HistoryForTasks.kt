package ai.grazie.code.features.terminal.utils

import ai.grazie.code.exec.model.TerminalHistoryProvider
import ai.grazie.model.task.library.terminal.TerminalHistory

/** The most recent [count] entries, in their order, as the tasks take them. */
fun TerminalHistoryProvider.historyForTasks(count: Int): List<TerminalHistory.HistoryEntry> =
    history().takeLast(count).map {
        TerminalHistory.HistoryEntry(it.command, stdout = it.output, stderr = it.error, exitCode = it.code)
    }
