package ui.gui;

import java.lang.reflect.Method;

// Calls a method of a target object when it accepts an event.
abstract class MethodAction
{
    final String name;
    final Object target;
    final Method method;

    MethodAction(String name, Object target, Method method)
    {
        this.name = name;
        this.target = target;
        this.method = method;
    }

    public abstract boolean accept(Object event);
}
