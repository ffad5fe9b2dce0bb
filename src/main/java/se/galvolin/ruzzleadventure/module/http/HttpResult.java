package se.galvolin.ruzzleadventure.module.http;

/**
 * Outcome of HttpModule.execute, read by native code: the response body on success, otherwise an
 * error with its code and message.
 */
public class HttpResult {

    private boolean error;
    private int errorCode;
    private String errorMessage;
    private byte[] resultPayload;

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public byte[] getResultPayload() {
        return resultPayload;
    }

    public void setResultPayload(byte[] resultPayload) {
        this.resultPayload = resultPayload;
    }
}
