package com.allatra.commons.utils

import com.allatra.commons.utils.assertions.Assertions
import kotlinx.coroutines.Job
import timber.log.Timber
import java.lang.reflect.Method

inline fun isSyncMethod(method: Method) = method.returnType != Job::class.java

fun getMethodByName(obj: Any, name: String): Method? {
    obj.javaClass.methods.forEach {
        if (it.name == name) {
            return it
        }
    }
    return null
}

fun getCallerFunc(depth: Int = 4): String =
        with(Thread.currentThread().stackTrace[depth].className) {
            if ('$' in this) {
                this.split('$')[1]
            } else {
                Thread.currentThread().stackTrace[depth].methodName
            }
        }

fun getCallerClass(depth: Int = 4): String =
        Thread.currentThread().stackTrace[depth].className.split('$').first().split('.').last()

fun Method.invokeStaticQuietly(vararg args: Any?): Any? {
    return try {
        invoke(null, *args)
    } catch (e: Exception) {
        Assertions.fail("%s.%s was changed!\n%s", declaringClass.simpleName, name, e.message)
        null
    }
}

fun getDeclaredMethodQuietly(clazz: Class<*>, funcName: String, vararg types: Class<*>): Method? {
    return try {
        clazz.getDeclaredMethod(funcName, *types)
    } catch (e: Exception) {
        Assertions.fail("%s.%s was changed!\n%s", clazz.simpleName, funcName, e.message)
        null
    }
}

fun invokeSimpleMethod(obj: Any, funcName: String): Any? {
    return obj.javaClass.getMethod(funcName).invoke(obj)
}

fun isClassExist(fullName: String): Boolean {
    return try {
        Class.forName(fullName)
        true
    } catch (e: ClassNotFoundException) {
        false
    }
}

fun getClassQuietly(fullName: String): Class<*> {
    return try {
        Class.forName(fullName)
    } catch (e: ClassNotFoundException) {
        Assertions.fail("This should never happen. Execute isClassExist() first.")
        Any::class.java
    }
}

fun <T> getPrivateFieldQuietly(clazz: Class<*>, instance: Any, fieldName: String, type: Class<T>): T? {
    return try {
        val field = clazz.getDeclaredField(fieldName)
        field.isAccessible = true
        type.cast(field.get(instance))
    } catch (e: Exception) {
        Assertions.fail("%s.%s was changed!\n%s", instance.javaClass.simpleName, fieldName, e.message)
        null
    }
}

fun setPrivateFieldQuietly(clazz: Class<*>, instance: Any, fieldName: String, param: Any) {
    try {
        val field = clazz.getDeclaredField(fieldName)
        field.isAccessible = true
        field.set(instance, param)
    } catch (e: Exception) {
        Assertions.fail("%s.%s was changed!\n%s", instance.javaClass.simpleName, fieldName, e.message)
    }
}

fun <T> createByClass(clazz: Class<T>): T? {
    return try {
        clazz.getConstructor().newInstance()
    } catch (e: Exception) {
        Timber.e(e, "No default constructor for class %s", clazz.simpleName)
        null
    }
}
