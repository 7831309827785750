package sc

/**
 * Logger whose companion broadcasts every call to all trees.
 */
class AppLog {
    /**
     * Logging target with six entry points. a holds one string value per thread.
     */
    abstract class b_2 {
        internal val a = ThreadLocal<String>()

        abstract fun verbose(message: String?, vararg args: Any?)
        abstract fun b(message: String?, vararg args: Any?)
        abstract fun c(throwable: Throwable?)
        abstract fun warn(throwable: Throwable?, message: String?, vararg args: Any?)
        abstract fun e(message: String?, vararg args: Any?)
        abstract fun logAssert(message: String?, vararg args: Any?)
    }

    /**
     * The companion is itself a b_2 and forwards each call to every entry of c, in array order.
     * When c is empty, each call does nothing.
     */
    companion object broadcaster : b_2() {

        override fun verbose(message: String?, vararg args: Any?) {
            for (tree in c) {
                tree.verbose(message, *args)
            }
        }

        @JvmStatic
        override fun b(message: String?, vararg args: Any?) {
            for (tree in c) {
                tree.b(message, *args)
            }
        }

        @JvmStatic
        override fun c(throwable: Throwable?) {
            for (tree in c) {
                tree.c(throwable)
            }
        }

        @JvmStatic
        override fun warn(throwable: Throwable?, message: String?, vararg args: Any?) {
            for (tree in c) {
                tree.warn(throwable, message, *args)
            }
        }

        @JvmStatic
        override fun e(message: String?, vararg args: Any?) {
            for (tree in c) {
                tree.e(message, *args)
            }
        }

        @JvmStatic
        override fun logAssert(message: String?, vararg args: Any?) {
            for (tree in c) {
                tree.logAssert(message, *args)
            }
        }

        private val b = ArrayList<b_2>()

        // Snapshot of the trees that the broadcasting methods iterate over
        @Volatile
        private var c = arrayOf<b_2>()
    }
}
