/*
 * Holds the name of an operation and the latest failure set on it: the message, the exception and
 * a done flag, each replaced by its setter. Only the name and the message can be read back.
 */
package oracle.opatchauto.oms.executionframework;

/**
 * Base of the visitors that report their failure by name and message.
 */
public class OperationErrorHandler
{
    private final String operationName;

    private String errorMessage;

    private Exception exceptionTrace;

    private boolean done = false;

    public OperationErrorHandler(String operationName)
    {
        this.operationName = operationName;
    }

    public String getOperationName()
    {
        return operationName;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    public void setExceptionTrace(Exception e)
    {
        this.exceptionTrace = e;
    }

    public void setDone(boolean done)
    {
        this.done = done;
    }
}
