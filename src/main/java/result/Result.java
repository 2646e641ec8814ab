package result;

import java.util.Vector;

/**
 * Outcome of a conversion, shared by reference between the tool, the parsers, the generators and
 * Families: a status ("initial" until something sets "sError" or "notDone"), and the errors and
 * warnings met on the way, each kept in the order added.
 */
public class Result {

    private String status = "initial";
    private final Vector<String> errors = new Vector<>();
    private final Vector<String> warnings = new Vector<>();

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /** The live list of errors. */
    public Vector<String> getErrors() {
        return errors;
    }

    public void AddError(String error) {
        errors.add(error);
    }

    /** The live list of warnings. */
    public Vector<String> getWarnings() {
        return warnings;
    }

    public void AddWarning(String warning) {
        warnings.add(warning);
    }
}
