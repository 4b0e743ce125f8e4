package ai.grazie.code.exec.model

/** Handed in by the library's caller: the device the terminal runs on. */
interface DeviceMetadataProvider {
    fun os(): Property
    fun architecture(): Property

    /** A device property, as shown to the tasks. */
    data class Property(val display: String)
}
