/*
 * Exposes javaObjectType for any KClass. It casts the KClass to the Kotlin runtime's internal
 * ClassBasedDeclarationContainer to reach its jClass, then passes that class through objectTypeOf.
 */
package classmap

import kotlin.reflect.KClass

/**
 * Returns the Java class for the given [KClass]; a primitive type is mapped to its wrapper class.
 */
@Suppress("UNCHECKED_CAST")
public val <T : Any> KClass<T>.javaObjectType: Class<T>
    get() = objectTypeOf((this as kotlin.jvm.internal.ClassBasedDeclarationContainer).jClass) as Class<T>

/**
 * Only primitive classes are rewritten, matched by their Java name, e.g. int becomes Integer and
 * void becomes Void; every other class, arrays included, is returned unchanged.
 */
private fun objectTypeOf(jClass: Class<*>): Class<*> = jClass.let { it ->
        if (it.isPrimitive) {
            when (it.name) {
                "boolean" -> java.lang.Boolean::class.java
                "char" -> java.lang.Character::class.java
                "byte" -> java.lang.Byte::class.java
                "short" -> java.lang.Short::class.java
                "int" -> java.lang.Integer::class.java
                "float" -> java.lang.Float::class.java
                "long" -> java.lang.Long::class.java
                "double" -> java.lang.Double::class.java
                "void" -> java.lang.Void::class.java
                else -> it
            }
        } else {
            it
        }
    }
