// Stand-in for the task model library (not available here): recent commands, as the terminal tasks take them.
package ai.grazie.model.task.library.terminal

data class TerminalHistory(val history: List<HistoryEntry>) {
    data class HistoryEntry(val command: String, val stdout: String, val stderr: String, val exitCode: Int)
}
