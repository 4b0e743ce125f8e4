// Stand-in for the task model library (not available here): the device, as the terminal tasks take it.
package ai.grazie.model.task.library.terminal

data class DeviceMetadata(val platformName: String, val architecture: String)
