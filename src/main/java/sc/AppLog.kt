/*
 * Fans log calls out to a set of Tree targets. The broadcaster is itself a Tree, so callers log
 * through one object no matter how many targets exist, and each of its six methods passes its
 * arguments unchanged to the same method of every target.
 */
package sc

/**
 * Logger whose companion broadcasts every call to all trees.
 */
class AppLog {
    /**
     * Logging target with six entry points. a holds one string value per thread.
     */
    abstract class Tree {
        internal val a = ThreadLocal<String>()

        abstract fun verbose(message: String?, vararg args: Any?)
        abstract fun b(message: String?, vararg args: Any?)
        abstract fun c(throwable: Throwable?)
        abstract fun warn(throwable: Throwable?, message: String?, vararg args: Any?)
        abstract fun e(message: String?, vararg args: Any?)
        abstract fun logAssert(message: String?, vararg args: Any?)
    }

    /**
     * The companion is itself a Tree and forwards each call to every entry of treeArray, in array
     * order. When treeArray is empty, each call does nothing.
     */
    companion object broadcaster : Tree() {

        override fun verbose(message: String?, vararg args: Any?) {
            for (tree in treeArray) {
                tree.verbose(message, *args)
            }
        }

        @JvmStatic
        override fun b(message: String?, vararg args: Any?) {
            for (tree in treeArray) {
                tree.b(message, *args)
            }
        }

        @JvmStatic
        override fun c(throwable: Throwable?) {
            for (tree in treeArray) {
                tree.c(throwable)
            }
        }

        @JvmStatic
        override fun warn(throwable: Throwable?, message: String?, vararg args: Any?) {
            for (tree in treeArray) {
                tree.warn(throwable, message, *args)
            }
        }

        @JvmStatic
        override fun e(message: String?, vararg args: Any?) {
            for (tree in treeArray) {
                tree.e(message, *args)
            }
        }

        @JvmStatic
        override fun logAssert(message: String?, vararg args: Any?) {
            for (tree in treeArray) {
                tree.logAssert(message, *args)
            }
        }

        private val trees = ArrayList<Tree>()

        // Snapshot of the trees that the broadcasting methods iterate over
        @Volatile
        private var treeArray = arrayOf<Tree>()
    }
}
