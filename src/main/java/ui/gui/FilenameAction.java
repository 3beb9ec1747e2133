/*
 * Calls the wrapped method on target with the String from the event's own getFilename(), found by
 * reflection on the event's exact class. Returns false if the lookup, cast or call throws, and
 * returns true for a null event without calling anything.
 */
package ui.gui;

import java.lang.reflect.Method;

class FilenameAction extends MethodAction
{
    FilenameAction(String name, Object target, Method method)
    {
        super(name, target, method);
    }

    @Override
    public boolean accept(Object event)
    {
        if (event != null)
        {
            try
            {
                String filename = (String) event.getClass().
                    getDeclaredMethod("getFilename", (Class[]) null).
                    invoke(event, (Object[]) null);
                method.invoke(target, filename);
            }
            catch (Exception ex) { return false; }
        }
        return true;
    }
}
