package project;

import java.util.Vector;

/**
 * Plain holder of a project file: its name, its path as written in the project, its type ("1" for
 * C/C++ sources, "4" for libraries, "5" for text, or the Keil FileType) and the configurations
 * that exclude it.
 */
public class File implements IFile {

    private String name;
    private String path;
    private String type;
    private Vector<String> excludedConfigs;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public Vector<String> getExcludedConfigs() {
        return excludedConfigs;
    }

    @Override
    public void setExcludedConfigs(Vector<String> excludedConfigs) {
        this.excludedConfigs = excludedConfigs;
    }
}
