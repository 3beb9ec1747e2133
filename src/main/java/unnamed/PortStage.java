/*
 * Builds a stage's input and output port objects by reflection. The concrete stage's generic
 * superclass names the two port classes. Each port class needs a public constructor taking the
 * stage, and that constructor calls setInputIndices or setOutputIndices. The create methods then
 * put an accessor or reader of the register at fields[indices[i]] into the i-th declared field of
 * the port object. Because fields comes from getClass(), it holds the concrete subclass's fields,
 * for example PC, cCnt, iCnt, cc and pipeline for PcStage; values are read later with get(this).
 */
package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;

/**
 * A register bank whose registers are exposed through input and output port
 * objects built by reflection. The port classes are the type arguments of the
 * concrete stage class.
 */
class PortStage<InputPorts, OutputPorts> extends RegisterBank {
    static final int INPUT = 0;
    static final int OUTPUT = 1;

    /**
     * The declared fields of the concrete stage class. The inputIndices and
     * outputIndices members are indices into this array.
     */
    Field[] fields = getClass().getDeclaredFields();

    /**
     * Indices into the fields array of the registers mapped to the input
     * ports.
     */
    int[] inputIndices;

    /**
     * Indices into the fields array of the registers mapped to the output
     * ports.
     */
    int[] outputIndices;

    final PipelineProcessor pipeline;

    /**
     * Returns the input port class, the first type argument of the stage.
     */
    @SuppressWarnings("unchecked")
    Class<InputPorts> inputPortType() {
        // getGenericSuperclass looks only one level up, so the runtime class's direct superclass
        // must carry concrete port classes, input first and output second; otherwise one of the
        // casts throws ClassCastException.
        ParameterizedType m = (ParameterizedType)getClass().getGenericSuperclass();
        return (Class<InputPorts>)m.getActualTypeArguments()[INPUT];
    }

    /**
     * Returns the output port class, the second type argument of the stage.
     */
    @SuppressWarnings("unchecked")
    Class<OutputPorts> outputPortType() {
        ParameterizedType m = (ParameterizedType)getClass().getGenericSuperclass();
        return (Class<OutputPorts>)m.getActualTypeArguments()[OUTPUT];
    }

    /**
     * The port constructor sets inputIndices during newInstance, so the loop must come after it.
     * The stage's registers must already be assigned, or dst is null.
     */
    protected InputPorts createInputPorts() {
        try {
            Class<InputPorts> inputPortsClazz = inputPortType();
            // Only a public constructor whose single parameter is exactly the concrete stage class
            // is found; anything else becomes an AssertionError.
            Constructor<InputPorts> inputPortsCtor =
                    inputPortsClazz.getConstructor(getClass());

            // Get the new input ports object.
            InputPorts inputPorts = inputPortsCtor.newInstance(this);

            // Assign the register accessors, in field order, from the
            // registers selected by inputIndices.
            Field[] inputPortsFields = inputPortsClazz.getDeclaredFields();
            // The shorter of the two lists decides. For PcInputs, four indices cover PC, cCnt,
            // iCnt and cc, and the stage field after them keeps the value its constructor set.
            for (int i = 0; i < Math.min(inputPortsFields.length,
                                         inputIndices.length); i++) {
                Register dst =
                        (Register)fields[inputIndices[i]].get(this);
                inputPortsFields[i].set(inputPorts, dst.accessor());
            }

            return inputPorts;
        } catch (NoSuchMethodException e) {
            throw new AssertionError(e);
        } catch (InstantiationException e) {
            throw new AssertionError(e);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        } catch (InvocationTargetException e) {
            // Rethrow runtime exceptions from the port constructor.
            Throwable cause = e.getCause();
            // Unchecked exceptions from the port constructor keep their type; checked exceptions
            // and errors are wrapped in an AssertionError.
            if (cause instanceof RuntimeException)
                throw (RuntimeException)cause;
            throw new AssertionError(cause);
        }
    }

    protected OutputPorts createOutputPorts() {
        try {
            Class<OutputPorts> outputPortsClazz = outputPortType();
            Constructor<OutputPorts> outputPortsCtor =
                    outputPortsClazz.getConstructor(getClass());

            // Get the new output ports object.
            OutputPorts outputPorts = outputPortsCtor.newInstance(this);

            // Assign the register readers.
            Field[] outputPortsFields = outputPortsClazz.getDeclaredFields();
            // Same pairing as for inputs, but using reader(): PcOutputs gets four readers and its
            // trailing stage field is left out.
            for (int i = 0; i < Math.min(outputPortsFields.length,
                                         outputIndices.length); i++) {
                Register src = (Register)fields[outputIndices[i]].get(this);
                outputPortsFields[i].set(outputPorts, src.reader());
            }

            return outputPorts;
        } catch (NoSuchMethodException e) {
            throw new AssertionError(e);
        } catch (InstantiationException e) {
            throw new AssertionError(e);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        } catch (InvocationTargetException e) {
            // Rethrow runtime exceptions from the port constructor.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException)
                throw (RuntimeException)cause;
            throw new AssertionError(cause);
        }
    }

    /**
     * Sets the indices of the registers mapped, in order, to the fields of
     * the input port class.
     *
     * @param indices indices into the fields array.
     */
    protected void setInputIndices(int... indices) {
        // The array is stored as given, not copied.
        inputIndices = indices;
    }

    /**
     * Sets the indices of the registers mapped, in order, to the fields of
     * the output port class.
     *
     * @param indices indices into the fields array.
     */
    protected void setOutputIndices(int... indices) {
        outputIndices = indices;
    }

    protected PortStage(PipelineProcessor pipeline, String prefix) {
        super(prefix);
        this.pipeline = pipeline;
    }
}
