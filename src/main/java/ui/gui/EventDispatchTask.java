package ui.gui;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

abstract class EventDispatchTask implements Runnable, Playable
{
    private AnimationListener listener;

    final Animator animator;

    EventDispatchTask(Animator animator)
    {
        this.animator = animator;
        this.listener = null;
    }

    @Override
    public void execute()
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
        if (listener != null)
        {
            // Jump straight to the end when the animator is fast-forwarding.
            if (animator.fastForward && !animator.paused)
            {
                listener.onFinish();
            }
            listener.onExecute();
        }
    }

    void setListener(AnimationListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void start()
    {
        if (listener != null)
        {
            listener.onStart();
        }
    }

    @Override
    public void finish()
    {
        if (listener != null)
        {
            listener.onFinish();
        }
    }

    @Override
    public void cancel()
    {
        if (listener != null)
        {
            listener.onCancel();
        }
    }
}
