package builders;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Vector;

/**
 * Base of the toolchain builders (clean, make, all). tool.Tool creates the builder of the project's
 * toolchain and hands it, in buildInit, what a build needs: the project's configurations and the
 * chosen one, the toolchain name, the input and output project files and the toolchain's install
 * path.
 */
public abstract class Builder {

    protected Vector<String> projectConfigs;
    protected String config;
    protected String toolchainName;
    protected String input;
    protected String output;
    /** Null until an existing install path is set. */
    protected String installPath;

    public void setProjectConfigs(Vector<String> configs) {
        this.projectConfigs = configs;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public void setToolchainName(String name) {
        this.toolchainName = name;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public void setOutput(String output) {
        this.output = output;
    }

    /**
     * @throws FileNotFoundException when path names nothing on disk; the install path is then left
     *                               as it was
     */
    public void setInstallPath(String path) throws FileNotFoundException {
        if (path == null || !new File(path).exists()) {
            throw new FileNotFoundException(path + ": no such toolchain install path");
        }
        this.installPath = path;
    }
}
