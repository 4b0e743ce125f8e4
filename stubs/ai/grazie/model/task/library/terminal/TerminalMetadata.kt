// Stand-in for the task model library (not available here): the terminal, as the terminal tasks take it.
package ai.grazie.model.task.library.terminal

data class TerminalMetadata(val shell: String, val cwd: String, val username: String, val userHome: String)
