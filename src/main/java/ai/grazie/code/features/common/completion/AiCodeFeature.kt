package ai.grazie.code.features.common.completion

/** The common supertype of the AI code features. */
interface AiCodeFeature
