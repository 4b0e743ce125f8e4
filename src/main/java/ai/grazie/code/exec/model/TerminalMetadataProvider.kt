package ai.grazie.code.exec.model

/** Handed in by the library's caller: the terminal's shell, directory and user, with any path type. */
interface TerminalMetadataProvider<Path> {
    fun shell(): String
    fun path(): Path
    fun user(): String
    fun userhome(): Path
}
