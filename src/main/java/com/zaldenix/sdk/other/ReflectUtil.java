/*
 * Finds and calls methods by reflection, including non-public ones declared in superclasses.
 * lookForMethod walks from a class up its superclass chain. MethodInvoker gathers a method name,
 * parameter types and arguments through chained calls. invoke then resolves the method with
 * lookForMethod and calls it on the target, or with no receiver after setTargetClass. isClassExist
 * tests whether a class can be loaded by name.
 */
package com.zaldenix.sdk.other;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 反射方法的工具类
 */
public class ReflectUtil {

    /**
     * 一层层深入超类查找方法.
     *
     * @param klass        Class
     * @param methodName   Method
     * @param parameters   Method params
     * @return Method object
     * @throws NoSuchMethodException  no method found
     */
    public static Method lookForMethod(Class<?> klass, String methodName, Class... parameters)
            throws NoSuchMethodException {
        Class<?> k = klass;

        // getDeclaredMethod sees private and protected methods but not inherited ones, so each
        // superclass is tried in turn until Object's null superclass ends the loop.
        while (k != null) {
            try {
                //这个类
                return k.getDeclaredMethod(methodName, parameters);
            } catch (NoSuchMethodException ignore) {

            }
            //父类
            k = k.getSuperclass();
        }
        // Reached when no class in the chain declares a match. Parameter types must match exactly,
        // e.g. int.class rather than Integer.class.
        throw new NoSuchMethodException();
    }


    /**
     * 在运行时感知有某类
     * @param classFullName 类的完整路径
     * @return 该类是否存在
     */
    public static boolean isClassExist(String classFullName){
        try {
            // Class.forName also initializes the class, so its static initializers run on the
            // first successful check.
            Class.forName(classFullName);
            return true;
        } catch (ClassNotFoundException cne){
            return false;
        }
    }

    /**
     * 实现链式调用反射方法
     */
    public static class MethodInvoker {
        private final Object target;
        private final String methodName;
        private List<Class<?>> paramTypes;
        private List<Object> args;
        private Class<?> klass;
        private boolean accessible;
        private boolean isStatic;


        public MethodInvoker(Object target,String methodName){
            this.target = target;
            this.methodName = methodName;

            this.paramTypes = new ArrayList<>();
            this.args = new ArrayList<>();

            // A null target leaves klass null. Unless setTargetClass is called, invoke then fails
            // at once with NoSuchMethodException.
            this.klass = target != null ? target.getClass() : null;
        }

        /**
         * Types and arguments go into parallel lists, so the order of addArg calls fixes the
         * parameter order.
         */
        public <T> MethodInvoker addArg(Class<T> paramType, T arg){
            paramTypes.add(paramType);
            args.add(arg);
            return this;
        }

        public MethodInvoker setTargetClass(Class<?> targetClass){
            // Makes invoke call with a null receiver, even if a target was given.
            isStatic = true;
            this.klass = targetClass;
            return this;
        }

        /**
         * Lets invoke() call a method that is not public, such as a private one lookForMethod finds.
         */
        public MethodInvoker setAccessible(boolean accessible){
            this.accessible = accessible;
            return this;
        }

        public Object invoke() throws Exception{
            Class[] types = paramTypes.toArray(new Class[paramTypes.size()]);

            Method method = lookForMethod(klass, methodName, types);
            if(accessible)
                method.setAccessible(true);

            Object[] args = this.args.toArray();

            // An exception thrown by the called method arrives wrapped in
            // InvocationTargetException.
            return isStatic?method.invoke(null, args) : method.invoke(target, args);
        }

    }

}
