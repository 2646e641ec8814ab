package project;

import java.util.Vector;

/**
 * A group (virtual folder) of a project: its files, its sub-groups and the configurations that
 * exclude it. The group ID is the slash path of names from the top group, e.g. "Drivers/CMSIS".
 */
public interface IGroup {

    String getName();

    void setName(String name);

    String getGroupID();

    void setGroupID(String groupID);

    /** The live list of files; null until set. */
    Vector<IFile> getFiles();

    void setFiles(Vector<IFile> files);

    /** The live list of sub-groups; null until set. */
    Vector<IGroup> getSubGroups();

    void setSubGroups(Vector<IGroup> subGroups);

    /** The configurations that leave this group out of the build; null until set. */
    Vector<String> getExcludedConfigs();

    void setExcludedConfigs(Vector<String> excludedConfigs);
}
