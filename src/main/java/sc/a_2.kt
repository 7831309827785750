package sc

/**
 * Logger whose companion broadcasts every call to all trees.
 */
class a_2 {
    /**
     * Logging target with six entry points. a holds one string value per thread.
     */
    abstract class b_2 {
        internal val a = ThreadLocal<String>()

        abstract fun a(message: String?, vararg args: Any?)
        abstract fun b(message: String?, vararg args: Any?)
        abstract fun c(throwable: Throwable?)
        abstract fun d(throwable: Throwable?, message: String?, vararg args: Any?)
        abstract fun e(message: String?, vararg args: Any?)
        abstract fun f(message: String?, vararg args: Any?)
    }

    /**
     * The companion is itself a b_2 and forwards each call to every entry of c, in array order.
     * When c is empty, each call does nothing.
     */
    companion object a_3 : b_2() {

        override fun a(message: String?, vararg args: Any?) {
            for (tree in c) {
                tree.a(message, *args)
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
        override fun d(throwable: Throwable?, message: String?, vararg args: Any?) {
            for (tree in c) {
                tree.d(throwable, message, *args)
            }
        }

        @JvmStatic
        override fun e(message: String?, vararg args: Any?) {
            for (tree in c) {
                tree.e(message, *args)
            }
        }

        @JvmStatic
        override fun f(message: String?, vararg args: Any?) {
            for (tree in c) {
                tree.f(message, *args)
            }
        }

        private val b = ArrayList<b_2>()

        // Snapshot of the trees that the broadcasting methods iterate over
        @Volatile
        private var c = arrayOf<b_2>()
    }
}
