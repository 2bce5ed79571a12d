/*
 * create wraps a caller-supplied clock function in EffectsImpl, which keeps segment flags, tag
 * lists, three-level nested scores and a three-string callback as private mutable fields, each
 * starting empty or as a no-op.
 */
package app.query.model

interface Effects {
    companion object {
        fun create(currentTimeFunction: () -> Long): Effects = EffectsImpl(
            currentTimeFunction
        )
        class EffectsImpl(
            private val currentTimeFunction: () -> Long
        ): Effects {
            private var segments =
                emptyMap<String, Map<String, Boolean>>()
            private var tags =
                emptyMap<String, List<String>>()
            private var scores =
                emptyMap<String, Map<String, Map<String,Double>>>()
            // Default callback ignores its three arguments.
            private var callback: (String, String, String) -> Unit =
                { _, _, _ -> }
        }
    }
}
