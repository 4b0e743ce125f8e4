package ai.grazie.code.exec.model

/** Handed in by the library's caller: the terminal's recorded commands. */
interface TerminalHistoryProvider {
    /** The recorded entries, oldest first. */
    fun history(): List<HistoryEntry>

    data class HistoryEntry(val command: String, val output: String, val error: String, val code: Int) {
        /** The command failed: its exit code is not zero. */
        val isError: Boolean get() = code != 0
    }
}
