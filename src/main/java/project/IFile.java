package project;

import java.util.Vector;

/**
 * A source file of a project group, as the parsers read it and the generators write it.
 */
public interface IFile {

    String getName();

    void setName(String name);

    String getPath();

    void setPath(String path);

    void setType(String type);

    /** The configurations that leave this file out of the build; null until set. */
    Vector<String> getExcludedConfigs();

    void setExcludedConfigs(Vector<String> excludedConfigs);
}
