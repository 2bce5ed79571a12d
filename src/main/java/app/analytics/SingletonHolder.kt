package app.analytics

/**
 * Lazily instantiated, thread-safe singleton holder that needs an argument to
 * instantiate the class.
 */
open class SingletonHolder<T, A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator

    @Volatile
    private var value: T? = null

    /**
     * Gets the single instance of T, ensuring that only one exists, if
     * necessary creating one. Uses double-checked locking.
     *
     * @param arg Argument needed for creation.
     * @return The existing instance or the newly created instance.
     */
    fun get(arg: A): T {
        // Volatile read without the lock; after creation, every call returns here.
        val checkValue = value

        if (checkValue != null) {
            return checkValue
        }

        synchronized(this) {
            var value = value

            if (value == null) {
                // The argument is used only once; later calls ignore their argument.
                value = creator!!(arg)
                this.value = value
                // NB: Only clear out the `creator` if there wasn't an exception!
                this.creator = null
            }

            @Suppress("UNCHECKED_CAST")
            return value as T
        }
    }
}
