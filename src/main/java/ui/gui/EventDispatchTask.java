/*
 * Runs the subclass's run() on the AWT event dispatch thread and then passes play, pause, resume
 * and stop on to an optional AnimationListener. When play() is called from another thread, it
 * blocks in invokeAndWait until run() has finished. A RuntimeException thrown by run() is rethrown
 * to the caller. An interruption or any other thrown failure becomes an AssertionError.
 */
package ui.gui;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

abstract class EventDispatchTask implements Runnable, Playable
{
    private AnimationListener listener;

    /**
     * Read in play() for its suspended and paused flags when deciding how the listener should
     * start.
     */
    final Animator animator;

    EventDispatchTask(Animator animator)
    {
        this.animator = animator;
        this.listener = null;
    }

    @Override
    public void play()
    {
        if (EventQueue.isDispatchThread())
        {
            run();
        }
        else
        {
            try
            {
                EventQueue.invokeAndWait(this);
            }
            catch (InterruptedException ex)
            {
                throw new AssertionError(ex);
            }
            catch (InvocationTargetException ex)
            {
                if (ex.getTargetException() instanceof RuntimeException)
                {
                    throw (RuntimeException) ex.getTargetException();
                }
                else
                {
                    throw new AssertionError(ex.getTargetException());
                }
            }
        }
        // The listener hears of playback only after run() has returned, whichever thread called
        // play().
        if (listener != null)
        {
            // Start held when the animator is suspended.
            if (animator.suspended && !animator.paused)
            {
                listener.pause();
            }
            listener.play();
        }
    }

    /**
     * May be given null to detach the listener, because each forwarding method skips a null
     * listener.
     */
    void setListener(AnimationListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void stop()
    {
        if (listener != null)
        {
            listener.stop();
        }
    }

    @Override
    public void pause()
    {
        if (listener != null)
        {
            listener.pause();
        }
    }

    @Override
    public void resume()
    {
        if (listener != null)
        {
            listener.resume();
        }
    }
}
