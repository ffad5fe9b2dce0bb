package com.quickblox.core.result;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the QuickBlox 1.x SDK's request result: successful when it holds no errors.
 */
public class Result {

    private List<String> errors = new ArrayList<String>();

    public Result() {
    }

    public Result(String error) {
        errors.add(error);
    }

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    public List<String> getErrors() {
        return errors;
    }

    @Override
    public String toString() {
        return isSuccess() ? "success" : "errors: " + errors;
    }
}
